/*
 * Serves home pages from the home page cache and writes them through HomePageDAO, patching the
 * cache after each successful write and reloading it in full when the patch throws. Order is kept
 * in a sort index where larger values come first. sortHomePage and deleteHomePage both go through
 * sortHomePageOrder, which under a lock moves one page and renumbers all of them. Deletion
 * reorders before the page is dropped from the cache.
 */
package com.fr.fs.control;

import com.fr.fs.base.entity.HomePage;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.cache.HomePageCacheImpl;
import com.fr.fs.dao.HomePageDAO;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 报表平台首页控制
 *
 */
public class HomePageControl {
	private static HomePageControl hpc;
	/**
	 * Serialises sortHomePageOrder, the one place where sort indexes are renumbered.
	 */
	private final Object SORT_LOCK = new Object();

	/**
	 * 返回单例
	 * 
	 * @return 单例
	 */
	public static HomePageControl getInstance() {
		if (hpc == null) {
			hpc = new HomePageControl();
		}
		return hpc;
	}

	/**
	 * 根据首页ID返回相应的首页
	 * 
	 * @param id ID
	 * @return 首页
	 */
	public HomePage getHomePage(long id) {		
		return HomePageCacheImpl.getInstance().getHomePage(id);
	}
	
	/**
	 * 以JSONOBject数组的形式返回所有的首页以及ID
	 * 
	 * @return 所有首页读取为一个JSONArray
	 * @throws JSONException
	 */
	public JSONArray getAllHomePageInfo() throws JSONException {
		return HomePageCacheImpl.getInstance().getAllHomePageInfo();
	}
	
	public JSONArray getAllHomePageSortedInfo() throws JSONException {
		JSONArray jsonArray = new JSONArray();
		HomePage[] hps = HomePageCacheImpl.getInstance().getAllHomePagesSorted();
		for(HomePage hp:hps){
			jsonArray.put(hp.createJSONConfig());
		}
		return jsonArray;
	}
	
	/**
	 * 得到首页ID和角色ID的权限关系一般仅用于初始化，例如新建了一个新的角色
	 * 
	 * @return 返回RoleHomePagePrivilege矩阵一维集合
	 */
	public List<RoleHomePagePrivilege> getAllRoleHomePagePrivilege() {
		// Each page is paired with the fixed value 1L, giving one privilege object per cached
		// page; a null list gives an empty result.
		List homePagesList = HomePageCacheImpl.getInstance().getAllHomePages();
		List<RoleHomePagePrivilege> dtl = new ArrayList();
		if (homePagesList != null) {
			for (Object ob : homePagesList) {
				HomePage homePage = (HomePage) ob;
				RoleHomePagePrivilege homePagePrivilege = new RoleHomePagePrivilege(
						homePage.getId(),
						1L);
				try {
					dtl.add(homePagePrivilege);
				} catch (Exception me) {
					FRLogger.getLogger().error(me.getMessage());
				}
			}
		}

		return dtl;
	}
	
	/**
	 * 添加首页
	 * 
	 * @param homePage 首页
	 * @return 添加成功返回true,失败返回false
	 * @throws Exception SQL异常
	 */
	public boolean addHomePage(HomePage homePage) throws Exception {
		if (homePage == null) {
			return false;
		}

		HomePageDAO.getInstance().save(homePage);

		// save is expected to assign the ID; a negative one means nothing was stored, so nothing
		// is cached.
		if (homePage.getId() < 0) {
			return false;
		}
		
		try {
			HomePageCacheImpl.getInstance().cache(homePage);
		} catch (Exception me) { 
			HomePageCacheImpl.getInstance().reInit();
		}

		return true;

	}
	
	/**
	 * 保存或者更新首页
	 * 
	 * @param homePage 首页
	 * @return 成功返回true,失败返回false
	 * @throws Exception
	 */
	public boolean saveOrUpdateHomePage(HomePage homePage) throws Exception {
		if (homePage == null) {
			return false;
		}

		if (HomePageDAO.getInstance().saveOrUpdate(homePage)) {
			try {
				HomePageCacheImpl.getInstance().cache(homePage);
			} catch (Exception me) {
				HomePageCacheImpl.getInstance().reInit();
			}

			return true;

		}

		return false;
	}


	/**
	 * 移动首页顺序
	 *
	 * @param id
	 *            ID
	 * @param sortIndex
	 *            顺序
	 * @throws Exception
	 *             SQL异常
	 */
	public void sortHomePage(long id, int sortIndex)
			throws Exception {
		// sortIndex is the target sort index value, counted from 1 at the last page; zero or less
		// is ignored.
		if (id <= 0 || sortIndex <= 0) {
			return;
		}
		HomePage homePage = HomePageControl.getInstance()
				.getHomePage(id);
		if (homePage == null) {
			return;
		}
		sortHomePageOrder(homePage, sortIndex);
	}

	private void sortHomePageOrder(HomePage homePage, int toIndex) throws Exception {
		synchronized (SORT_LOCK) {
			HomePage[] homePages = HomePageCacheImpl
					.getInstance().getAllHomePagesSorted();
			int length = homePages.length;
			// Converts the target sort index into an array position: with 4 pages, toIndex 1 gives
			// position 3 (sortindex 1, last), and toIndex 10 clamps to 4, giving position 0
			// (sortindex 4, first).
			int index = length - Math.min(toIndex, length);
			for (int i = 0; i < length; i++) {
				if (homePages[i].getId() == homePage.getId()) {
					// 后面的前移一位
					for (int j = i; j < length - 1; j++) {
						homePages[j] = homePages[j + 1];
					}
					// 补充移动到的那一位
					for (int j = length - 1; j > index; j--) {
						homePages[j] = homePages[j - 1];
					}
					homePages[index] = homePage;
					// cache修改完成，开始数据库修改
					for (int j = 0; j < length; j++) {
						// sortindex越大，缓存中基点越靠前
						homePages[j].setSortindex(length - j);
						// Saved with update rather than saveOrUpdate, and re-cached only when the
						// update succeeds.
						if (HomePageDAO.getInstance().update(homePages[j])) {
							HomePageCacheImpl.getInstance().cache(
									homePages[j]);
						}
					}
				}
			}
		}


	}	
	/**
	 * 删除首页
	 * 
	 * @param homePage
	 *            首页
	 * @return 删除成功返回true,失败返回false
	 * @throws Exception SQL异常
	 */
	public boolean deleteHomePage(HomePage homePage) throws Exception {
		if (homePage == null) {
			return false;
		}

		if (HomePageDAO.getInstance().delete(homePage)) {
			try {
				// When the count matches the sorted array's length, the deleted page moves to
				// position 0 and the others are renumbered from length-1 down to 1, closing its
				// gap before it leaves the cache.
				sortHomePageOrder(homePage, HomePageCacheImpl.getInstance().getHomePageCount());
				HomePageCacheImpl.getInstance().removeCache(
						homePage.getId());
			} catch (Exception me) {
				HomePageCacheImpl.getInstance().reInit();
			}
			return true;
		}

		return false;		
	}
}
