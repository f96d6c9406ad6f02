/*
 * Keeps an in-memory tree of the platform's entries, read from the DAO session on the first getter
 * or change call and kept until reInit. Loading reads each entry class, registers a node for every
 * folder, and then in a second pass hangs folders and other entries below their parents, so the
 * order rows arrive in does not matter. Folders are indexed by id in folders, and other entries by
 * their type and id pair in entries. Public methods synchronize on the singleton, and ensureLoaded
 * logs a failed load instead of throwing it.
 */
package com.fr.fs.cache;

import com.fr.base.FRContext;
import com.fr.fs.dao.FSDAOManager;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.fs.web.platform.entry.BIReportEntry;
import com.fr.fs.web.platform.entry.Entry;
import com.fr.fs.web.platform.entry.FileEntry;
import com.fr.fs.web.platform.entry.ReportProcessEntry;
import com.fr.fs.web.platform.entry.URLEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tree of the platform's entries (folders, reports, files, links...), read from the
 * platform database when first needed. Folders are type 0; an entry whose parent folder is
 * unknown (top entries have parent -1) hangs below the root folder.
 */
public class EntryCacheImpl {

    /**
     * Key of the root node in folders, and the parent id that top entries carry.
     */
    private static final long ROOT_ID = -1L;
    private static final int FOLDER_TYPE = 0;

    /** The entry classes stored in the platform database, folders first. */
    private static final Class[] ENTRY_CLASSES = {FolderEntry.class, ReportletEntry.class, FileEntry.class,
            URLEntry.class, BIReportEntry.class, ReportProcessEntry.class};

    private static final EntryCacheImpl INSTANCE = new EntryCacheImpl();

    /**
     * Folder id to its tree node; after loading it also holds the root under -1.
     */
    private final Map<Long, EntryTreeFolderNode> folders = new HashMap<Long, EntryTreeFolderNode>();
    /**
     * Holds non-folder entries only. Keying by type and id lets a report and a file share an id
     * number.
     */
    private final Map<EntryTypeAndID, Entry> entries = new HashMap<EntryTypeAndID, Entry>();
    private EntryTreeFolderNode root;
    private boolean loaded = false;

    public static EntryCacheImpl getInstance() {
        return INSTANCE;
    }

    private EntryCacheImpl() {
    }

    /**
     * Reads the entries when they are not cached yet.
     */
    public synchronized void initCacheTree() throws Exception {
        if (loaded) {
            return;
        }
        // Clearing both maps and building a new root means a reload rebuilds from scratch rather
        // than merging into the old tree.
        folders.clear();
        entries.clear();
        root = new EntryTreeFolderNode(new FolderEntry());
        folders.put(ROOT_ID, root);
        List<Entry> read = new ArrayList<Entry>();
        // Each class gets its own session and try, so one table that cannot be read is logged and
        // skipped while the others still load.
        for (Class c : ENTRY_CLASSES) {
            try {
                read.addAll(FSDAOManager.createSession().list(c));
            } catch (Exception e) {
                FRContext.getLogger().error("Entries of " + c.getSimpleName() + " not read: " + e.getMessage(), e);
            }
        }
        // The first pass creates every folder node before any linking, so a child read before its
        // parent still finds the parent's node.
        for (Entry entry : read) {
            if (entry.getEntryType() == FOLDER_TYPE && entry.getId() >= 0) {
                folders.put(entry.getId(), new EntryTreeFolderNode((FolderEntry) entry));
            }
        }
        for (Entry entry : read) {
            // Entries with negative ids are left out of both the maps and the tree.
            if (entry.getId() < 0) {
                continue;
            }
            if (entry.getEntryType() == FOLDER_TYPE) {
                folderParent(entry).addFolder(entry.getId(), folders.get(entry.getId()));
            } else {
                entries.put(EntryTypeAndID.getInstance(entry.getEntryType(), entry.getId()), entry);
                folderParent(entry).addNode(entry);
            }
        }
        // Reached even when some classes failed to read, so those entries stay missing until
        // reInit; an exception thrown outside the per-class catch leaves the flag false, and the
        // next call retries.
        loaded = true;
    }

    /**
     * The folder node the entry belongs in: its parent folder, or the root.
     */
    private EntryTreeFolderNode folderParent(Entry entry) {
        // A folder naming itself as parent would otherwise be added below itself. That folder, and
        // any entry whose parent folder is unknown, goes below the root. Example: folder 5 with
        // parent 5 goes to the root, and a report with parent 9 goes to the root when no folder 9
        // exists.
        EntryTreeFolderNode parent = entry.getParentId() == entry.getId() && entry.getEntryType() == FOLDER_TYPE
                ? null : folders.get(entry.getParentId());
        return parent == null ? root : parent;
    }

    /**
     * Turns a failed load into a log line, so callers go on with whatever the maps hold.
     */
    private void ensureLoaded() {
        try {
            initCacheTree();
        } catch (Exception e) {
            FRContext.getLogger().error("Entry Data inited failed! :" + e.getMessage(), e);
        }
    }

    /**
     * Reads the entries again.
     */
    public synchronized void reInit() {
        // reInit holds the lock through the rebuild, and initCacheTree re-enters it, so no reader
        // sees a half-built tree.
        loaded = false;
        ensureLoaded();
    }

    /**
     * @return the root folder's node
     */
    public synchronized EntryTreeFolderNode getRootNode() {
        ensureLoaded();
        return root;
    }

    /**
     * @return the node of the folder (-1 for the root), or null
     */
    public synchronized EntryTreeFolderNode getFolderTreeNode(long id) {
        ensureLoaded();
        return folders.get(id);
    }

    /**
     * @return the cached entry, or null
     */
    public synchronized Entry getCacheEntry(int type, long id) {
        ensureLoaded();
        if (type == FOLDER_TYPE) {
            // The root wraps no database row, so asking for folder -1 returns null rather than its
            // placeholder FolderEntry.
            EntryTreeFolderNode node = id == ROOT_ID ? null : folders.get(id);
            return node == null ? null : node.getFolder();
        }
        return entries.get(EntryTypeAndID.getInstance(type, id));
    }

    /**
     * Caches a new or changed entry, moving it when its folder changed.
     */
    public synchronized void cache(Entry entry) {
        if (entry == null || entry.getId() < 0) {
            return;
        }
        ensureLoaded();
        if (entry.getEntryType() == FOLDER_TYPE) {
            // An existing node is kept, so its children stay attached. parentOfFolder must run
            // before setFolder, because it reads the old parent id from the node; the node is then
            // added under the new parent.
            EntryTreeFolderNode node = folders.get(entry.getId());
            if (node == null) {
                node = new EntryTreeFolderNode((FolderEntry) entry);
                folders.put(entry.getId(), node);
            } else {
                parentOfFolder(node).removeFolderNode(entry.getId());
                node.setFolder((FolderEntry) entry);
            }
            folderParent(entry).addFolder(entry.getId(), node);
        } else {
            EntryTypeAndID key = EntryTypeAndID.getInstance(entry.getEntryType(), entry.getId());
            // The old instance is removed from its old parent's folder, so a changed parent id
            // moves the entry instead of leaving a copy behind.
            Entry old = entries.get(key);
            if (old != null) {
                folderParent(old).removeNode(old);
            }
            entries.put(key, entry);
            folderParent(entry).addNode(entry);
        }
    }

    private EntryTreeFolderNode parentOfFolder(EntryTreeFolderNode node) {
        // Like folderParent, but it reads the parent id stored on the node, and it falls back to
        // the root when the parent is unknown or is the node itself.
        EntryTreeFolderNode parent = folders.get(node.getFolderParentID());
        return parent == null || parent == node ? root : parent;
    }

    /**
     * Drops an entry from the cache; a folder goes with everything below it.
     */
    public synchronized void removeCache(int type, long id) {
        ensureLoaded();
        if (type == FOLDER_TYPE) {
            // The root is never removed; an unknown id changes nothing.
            EntryTreeFolderNode node = id == ROOT_ID ? null : folders.get(id);
            if (node == null) {
                return;
            }
            parentOfFolder(node).removeFolderNode(id);
            folders.remove(id);
            // Each item removeAll returns is cast to Entry and dropped from folders or entries
            // according to its type.
            for (Object o : node.removeAll()) {
                Entry entry = (Entry) o;
                if (entry.getEntryType() == FOLDER_TYPE) {
                    folders.remove(entry.getId());
                } else {
                    entries.remove(EntryTypeAndID.getInstance(entry.getEntryType(), entry.getId()));
                }
            }
        } else {
            // The map entry is removed first, and the removed instance's parent id then locates
            // the tree node to detach; an unknown key leaves both untouched.
            Entry old = entries.remove(EntryTypeAndID.getInstance(type, id));
            if (old != null) {
                folderParent(old).removeNode(old);
            }
        }
    }
}
