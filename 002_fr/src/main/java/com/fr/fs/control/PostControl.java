/*
 * Reads and writes posts through the post DAO, fetched from FSConfig's provider control on every
 * call. getAllPostInfo builds on getAllPost, which can drop the post whose id CompanyRoleControl
 * returns from getPostAllID. Each post is turned into JSON for callers. deletePost refreshes the
 * user cache after a successful delete, and clears that cache entirely if the refresh throws.
 */
package com.fr.fs.control;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.Post;
import com.fr.fs.cache.UserCacheImpl;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.List;

/**
 * 岗位管理服务处理单元
 *
 */
public class PostControl {

    /**
     * Shared instance, created on the first getInstance call.
     */
    private static PostControl pc;

    public static PostControl getInstance() {
        if (pc == null) {
            pc = new PostControl();
        }
        return pc;
    }

    /**
     * 取得岗位.
     *
     * @param id 岗位id。
     * @return 岗位。
     */
    public Post getPost(long id) throws Exception {
        return FSConfig.getProviderInstance().getControl().getPostDAO().findByID(id);
    }

    /**
     * 根据岗位名字，取得岗位.
     */
    public Post getPostByName(String postname) throws Exception {
        return FSConfig.getProviderInstance().getControl().getPostDAO().findByPostName(postname);
    }

    /**
     * 取得岗位名字.
     *
     * @param id 岗位ID
     * @return 岗位名字。
     */
    public String getPostName(long id) throws Exception {
        Post p = FSConfig.getProviderInstance().getControl().getPostDAO().findByID(id);

        // Returns null when no post has this id.
        return (p != null) ? p.getPostname() : null;
    }

    /**
     * 获取所有岗位信息.
     *
     * @param includeall 是否包含所有岗位的信息。
     * @return 岗位信息。
     */
    public List getAllPost(boolean includeall) throws Exception {
        List postlist = FSConfig.getProviderInstance().getControl().getPostDAO().findAll();
        if ( !includeall && postlist != null) {
            // 不包含所有岗位
            postlist.remove(new Post(CompanyRoleControl.getInstance().getPostAllID()));
        }
        return postlist;
    }

    /**
     * 得到所有岗位的信息，封装到JSONArray中.
     *
     * @param includeall 是否包含所有岗位的概念。
     * @return 所有岗位信息.
     */
    public JSONArray getAllPostInfo(boolean includeall) throws Exception {
        JSONArray ja = new JSONArray();
        List postList = getAllPost(includeall);

        if (postList != null) {
            for (int i = 0, count = postList.size(); i < count; i++) {
                Post p = (Post) postList.get(i);
                JSONObject jo = p.createJSONConfig();
                // Each array element holds the post's JSON fields plus a "value" key, which holds
                // a second, separately created copy of the same JSON.
                jo.put("value", p.createJSONConfig());
                ja.put(jo);
            }
        }

        return ja;
    }

    /**
     * 添加新岗位.
     *
     * @param p 带添加的岗位信息。
     */
    public boolean addPost(Post p) throws Exception {
        if (p == null) {
            return false;
        }

        // The id is reset to -1 before saving, so a value of 0 or more afterwards shows the DAO
        // assigned one. If the id stays -1, the method returns false.
        p.setId(-1L);
        FSConfig.getProviderInstance().getControl().getPostDAO().save(p);

        return (p.getId() >= 0);
    }

    /**
     * 删除岗位.
     *
     * @param postID 岗位ID。
     */
    public boolean deletePost(long postID) throws Exception {
        boolean deleteResult = FSConfig.getProviderInstance().getControl().getPostDAO().deleteByID(postID);
        if (deleteResult) {
            try {
                // The cache is refreshed only after a successful delete. If the refresh throws,
                // all user cache is cleared, and the delete result is returned either way.
                UserCacheImpl.getInstance().refreshAfterDelPost(postID);
            } catch (Exception e) {
                UserCacheImpl.getInstance().removeAllCache();
            }
        }
        return deleteResult;
    }

}
