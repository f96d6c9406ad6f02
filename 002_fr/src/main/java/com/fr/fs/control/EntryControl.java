/*
 * Reads entries and folder nodes from the entry cache and writes them through one DAO per entry
 * type, chosen by the numeric type code, then patches the cache, reloading it in full when a patch
 * throws. Edit rights are checked separately by checkSaveOrUpdateEntryPrivilege, which
 * saveOrUpdateEntry does not call itself. Reordering moves one entry within its sibling list,
 * rewrites every sibling's sort index one-based in list order and saves each, holding a lock
 * shared by both sort methods so two reorders do not interleave. Deleting a file entry can hand
 * cache removal to a separately registered processor.
 */
package com.fr.fs.control;

import com.fr.fs.FSConfig;
import com.fr.fs.FSContext;
import com.fr.fs.cache.EntryCacheImpl;
import com.fr.fs.cache.EntryTreeFolderNode;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.dao.BIReportEntryDAO;
import com.fr.fs.dao.EntryDAO;
import com.fr.fs.dao.FSDAOManager;
import com.fr.fs.dao.FileEntryDAO;
import com.fr.fs.dao.FolderEntryDAO;
import com.fr.fs.dao.ReportProcessEntryDAO;
import com.fr.fs.dao.ReportletEntryDAO;
import com.fr.fs.dao.URLEntryDAO;
import com.fr.fs.privilege.base.FSPrivilegeTools;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.platform.entry.BIReportEntry;
import com.fr.fs.web.platform.entry.BaseEntry;
import com.fr.fs.web.platform.entry.Entry;
import com.fr.fs.web.platform.entry.FileEntry;
import com.fr.fs.web.platform.entry.ReportProcessEntry;
import com.fr.fs.web.platform.entry.URLEntry;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.stable.bridge.StableFactory;

import java.util.Set;

/**
 * Description: 查看条目控制
 *
 */
public class EntryControl {
    private static EntryControl ec;
    /**
     * Shared by sortEntry and sortFolderEntry so that only one reorder at a time renumbers
     * siblings through this instance.
     */
    private Object SORT_LOCK = new Object();

    /**
     * 返回单例
     *
     * @return 单例
     */
    public static EntryControl getInstance() {
        if (ec == null) {
            ec = new EntryControl();
        }
        return ec;
    }

    /**
     * 获取缓存中的条目。
     *
     * @param type 条目类型
     * @param id   条目ID
     * @return 缓存的条目
     */
    public Entry getEntry(int type, long id) {
        return EntryCacheImpl.getInstance().getCacheEntry(type, id);
    }

    public EntryTreeFolderNode getRootNode() {
        return EntryCacheImpl.getInstance().getRootNode();
    }

    public EntryTreeFolderNode getFolderNode(long id) {
        return EntryCacheImpl.getInstance().getFolderTreeNode(id);
    }

    /**
     * 保存或更新条目
     *
     * @param entry 被保存的条目
     * @return 保存成功会返回true，否则返回false
     */
    public boolean saveOrUpdateEntry(Entry entry) throws Exception {
        if (entry == null) {
            return false;
        }

        // Called before the type dispatch, so it also runs for unknown types that end up saving
        // nothing.
        FSContext.setUsingFS();
        boolean success = false;
        // 类型：0 文件夹，2 报表，1 文件，3 链接，7 BI报表，8 报表流程
        if (entry.getEntryType() == 0) {
            success = FolderEntryDAO.getInstance().saveOrUpdate((FolderEntry) entry);
        } else if (entry.getEntryType() == 2) {
            success = ReportletEntryDAO.getInstance().saveOrUpdate((ReportletEntry) entry);
        } else if (entry.getEntryType() == 1) {
            success = FileEntryDAO.getInstance().saveOrUpdate((FileEntry) entry);
        } else if (entry.getEntryType() == 3) {
            success = URLEntryDAO.getInstance().saveOrUpdate((URLEntry) entry);
        } else if (entry.getEntryType() == 7) {
            success = BIReportEntryDAO.getInstance().saveOrUpdate((BIReportEntry) entry);
        } else if(entry.getEntryType() == 8){
            success = ReportProcessEntryDAO.getInstance().saveOrUpdate((ReportProcessEntry) entry);
        }
        // An unrecognised type code leaves success false, so nothing is saved or cached and false
        // is returned.
        if (success) {
            try {
                // The database write has already succeeded, so a cache failure triggers a full
                // reload and true is still returned.
                EntryCacheImpl.getInstance().cache(entry);
            } catch (Exception me) {
                EntryCacheImpl.getInstance().reInit();
            }

            return true;
        }

        return false;
    }

    /**
     * 对条目的编辑操作在这里独立进行权限控制，只支持管理员开启了设计权限的情况
     */
    public void checkSaveOrUpdateEntryPrivilege(BaseEntry baseEntry, long userID) throws Exception {
        FSPrivilegeTools privilegemgr = FSPrivilegeTools.getInstance();
        // Checks run only when edit-report authority is on and the user is not the super manager;
        // otherwise the method returns without checking.
        if (FSConfig.getProviderInstance().getAuthorizeAttr().isEditReportAuthority()
                && userID != UserControl.getInstance().getSuperManagerID()) {
            // Holds the user's entry privileges; each branch below tests a folder-edit right
            // against this set and throws NoPrivilegeException when it is missing.
            Set entryPrivileges = (Set) UserControl.getInstance().getAllEntryPrivileges(userID);
            // 判断是否拥有在文件夹下编辑条目的权限
            if (baseEntry.getId() < 0) {
                // 新建条目的时候，判断对父文件夹是否有编辑权限
                if (!privilegemgr.hasFolderEditPrivilege(entryPrivileges, EntryTypeAndID.getInstance(0, baseEntry.getParentId()))) {
                    throw new NoPrivilegeException();
                }
            } else {
                // An existing entry whose display name differs from the cached one and that has a
                // parent (ID >= 0) is being renamed, so the parent folder's edit right decides;
                // otherwise the right on the entry itself, by its type and ID, decides.
                if (!ComparatorUtils.equals(this.getEntry(baseEntry.getEntryType(), baseEntry.getId()).getDisplayName(), baseEntry.getDisplayName()) && baseEntry.getParentId() >= 0) {
                    // 条目重命名的时候，判断对父文件夹是否有编辑权限
                    if (!privilegemgr.hasFolderEditPrivilege(entryPrivileges, EntryTypeAndID.getInstance(0, baseEntry.getParentId()))) {
                        throw new NoPrivilegeException();
                    }
                } else {
                    if (!privilegemgr.hasFolderEditPrivilege(entryPrivileges, EntryTypeAndID.getInstance(baseEntry.getEntryType(), baseEntry.getId()))) {
                        throw new NoPrivilegeException();
                    }
                }
            }

        }
    }

    /**
     * 删除条目
     *
     * @param entry 被删除的条目
     * @return 删除成功返回true，否则返回false
     * @throws Exception
     */
    public boolean deleteEntry(Entry entry) throws Exception {
        if (entry == null) {
            return false;
        }

        return deleteEntry(entry.getEntryType(), entry.getId());
    }

    /**
     * 删除条目
     *
     * @param type 被删除条目类型
     * @param id   被删除的条目的ID
     * @return 是否删除成功
     * @throws Exception 抛出SQL异常，没找到对应Entry的异常。
     */
    public boolean deleteEntry(int type, long id) throws Exception {
        // Negative IDs are rejected before the DAO lookup; an unknown type makes getEntryDAO throw
        // IllegalArgumentException before anything is deleted.
        if (id < 0) {
            return false;
        }

        if (getEntryDAO(type).deleteByID(id)) {
            try {
                // File entries (type 1) first go to an optional CacheFileProcessor looked up by
                // marker; the default removal runs when none is registered or when it returns
                // false.
                if (type == 1) {
                    CacheFileProcessor cacheFileProcessor = (CacheFileProcessor) StableFactory.getMarkedInstanceObjectFromClass("CacheFileProcessor", CacheFileProcessor.class);
                    if (cacheFileProcessor != null) {
                        if (!cacheFileProcessor.removeFromCache(type, id)) {
                            removeCache(type, id);
                        }
                    } else {
                        removeCache(type, id);
                    }
                } else {
                    removeCache(type, id);
                }
            } catch (Exception e) {
                // The rows are already deleted, so any cache failure reloads the whole cache and
                // the method still returns true.
                EntryCacheImpl.getInstance().reInit();
            }

            return true;
        }

        return false;
    }

    /**
     * 从缓存中删除Entry，如果Entry是文件夹，则它的所有子节点条目也会被删除。
     *
     * @param type 条目的类型
     * @param id   条目ID
     */
    private void removeCache(int type, long id) {
        EntryCacheImpl.getInstance().removeCache(type, id);
    }

    /**
     * 更新某个条目在整个节点中的位置
     *
     * @param id         被移动的节点ID
     * @param sortIndex  要移动到的位置
     * @param folderType 类型
     * @throws Exception SQL 异常
     */
    public void sortEntry(long id, int sortIndex, int folderType) throws Exception {
        // sortIndex is a zero-based target position; an ID of 0 or below and any negative position
        // are ignored.
        if (id <= 0 || sortIndex < 0) {
            return;
        }
        // folderType serves as the entry type for this lookup and for the sibling list, so only
        // siblings of that same type are reordered.
        Entry entry = EntryControl.getInstance().getEntry(folderType, id);
        if (entry == null) {
            return;
        }
        synchronized (SORT_LOCK) {
            Entry[] entries = EntryControl.getInstance()
                    .getFolderNode(((Entry) entry).getParentId())
                    .getNodes(folderType);
            // Positions past the end clamp to the last slot: with four siblings, sortIndex 9
            // becomes 3.
            int index = Math.min(sortIndex, entries.length - 1);
            for (int i = 0; i < entries.length; i++) {
                // Worked example: siblings [A,B,C,D], move B to 3. The left shift gives [A,C,D,D],
                // the right shift does nothing because the target is the last slot, and B lands at
                // 3 to give [A,C,D,B]. Moving D to 0 instead: no left shift, the right shift gives
                // [A,A,B,C], then [D,A,B,C].
                if (entries[i].getId() == ((Entry) entry).getId()) {
                    // 后面的前移一位
                    for (int j = i; j < entries.length - 1; j++) {
                        entries[j] = entries[j + 1];
                    }
                    // 补充移动到的那一位
                    for (int j = entries.length - 1; j > index; j--) {
                        entries[j] = entries[j - 1];
                    }
                    entries[index] = (Entry) entry;
                    // cache修改完成，开始数据库修改
                    for (int j = 0; j < entries.length; j++) {
                        // Sort indexes are rewritten one-based from the new order for every
                        // sibling, and a sibling is re-cached only when its save succeeds.
                        entries[j].setSortindex(j + 1);
                        if (FSDAOManager.createSession().saveOrUpdate(entries[j])) {
                            EntryCacheImpl.getInstance().cache(entries[j]);
                        }
                    }
                }
            }
        }
    }

    /**
     * 更新任务文件夹在缓存的位置
     *
     * @param id        被移动的节点ID
     * @param sortIndex 要移动到的位置
     */
    public void sortFolderEntry(long id, int sortIndex) throws Exception {
        if (id <= 0 || sortIndex < 0) {
            return;
        }
        FolderEntry folderEntry = (FolderEntry) EntryControl.getInstance().getEntry(0, id);
        if (folderEntry == null) {
            return;
        }
        synchronized (SORT_LOCK) {
            // Reorders the parent's shown folders with no privilege check, using the same
            // shift-and-renumber steps as sortEntry.
            FolderEntry[] allShowFolders = EntryControl.getInstance().getFolderNode(folderEntry.getParentId()).getAllShowFolderNoPVCheck();
            int index = Math.min(sortIndex, allShowFolders.length - 1);
            for (int i = 0; i < allShowFolders.length; i++) {
                if (allShowFolders[i].getId() == folderEntry.getId()) {
                    // 后面的前移一位
                    for (int j = i; j < allShowFolders.length - 1; j++) {
                        allShowFolders[j] = allShowFolders[j + 1];
                    }
                    // 补充移动到的那一位
                    for (int j = allShowFolders.length - 1; j > index; j--) {
                        allShowFolders[j] = allShowFolders[j - 1];

                    }
                    allShowFolders[index] = folderEntry;
                    // cache修改完成，开始数据库修改
                    for (int j = 0; j < allShowFolders.length; j++) {
                        allShowFolders[j].setSortindex(j + 1);
                        // Folders are saved through FolderEntryDAO rather than a session and are
                        // re-cached only when the save succeeds.
                        if (FolderEntryDAO.getInstance().saveOrUpdate(allShowFolders[j])) {
                            EntryCacheImpl.getInstance().cache(allShowFolders[j]);
                        }
                    }
                }
            }
        }
    }


    /**
     * 获取根目录下的文件夹
     *
     * @param userID 用户ID
     * @return 得到顶层节点（最上方）上的FolderEntry
     * @throws Exception
     */
    public JSONArray getRootShowFolder(long userID) throws Exception {
        // A negative user ID is refused unless it equals the super manager's ID.
        if (userID < 0 && userID != UserControl.getInstance().getSuperManagerID()) {
            return null;
        }
        EntryTreeFolderNode node = EntryCacheImpl.getInstance().getRootNode();
        // Asks the root node for the folders to show this user; a null result gives an empty
        // array.
        FolderEntry[] roots = node.getShowFolderEntrys(userID);
        JSONArray jsonArray = new JSONArray();
        if (roots != null) {
            for (int i = 0; i < roots.length; i++) {
                jsonArray.put(roots[i].createJSONConfig(true));
            }
        }
        return jsonArray;
    }


    /**
     * 返回条目的类型对应的操作条目对象。
     *
     * @param type 条目的类型
     * @return 对应的条目操作DAO对象
     */
    private EntryDAO getEntryDAO(int type) {
        // Maps the same type codes as saveOrUpdateEntry: 0 folder, 1 file, 2 reportlet, 3 URL, 7
        // BI report, 8 report process; any other code throws.
        if (type == 0) {
            return FolderEntryDAO.getInstance();
        } else if (type == 2) {
            return ReportletEntryDAO.getInstance();
        } else if (type == 1) {
            return FileEntryDAO.getInstance();
        } else if (type == 3) {
            return URLEntryDAO.getInstance();
        } else if (type == 7) {
            return BIReportEntryDAO.getInstance();
        } else if (type == 8) {
            return ReportProcessEntryDAO.getInstance();
        } else {
            throw new IllegalArgumentException("Illegal Type!");
        }
    }
}
