/*
 * Exposes users kept in table data through the UserDAO interface, mostly as a read-only view over
 * the shared TableDataSyncDB instance. Lookups, role sets, job sets and department-and-post user
 * sets are all passed on to TableDataSyncDB. Saving, deleting, updating and job changes throw
 * UnsupportedOperationException. Password checks use the validator held by TableDataDAOControl.
 * The two module-role methods are the only writes: they change TableDataSyncDB and then write the
 * FSConfig provider resource through the current environment.
 */
package com.fr.fs.control.dao.tabledata;

import com.fr.base.FRContext;
import com.fr.data.dao.ClassArrayKey;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.EntityDAOConstants;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.Job;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.dao.UserDAO;
import com.fr.fs.web.FSConstants;
import com.fr.privilege.providers.dao.PasswordValidator;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 数据表维护的用户.
 * -----------------------------DAO-------------------------------------------------------
 * 
 */
public class TableDataUserDAO implements UserDAO{

	private static TableDataUserDAO instance;
   	
	/**
	 * Creates the shared instance on the first call and returns that same one afterwards; because
	 * the constructor is public, callers can still build separate instances.
	 */
	public static TableDataUserDAO getInstance(){
		if(instance==null){
			instance = new TableDataUserDAO();
		}
		return instance;
	}
    
    public TableDataUserDAO() {
		super();
	}
    
    

	/**
	 * 数据表用户不支持保存
	 * @param user
	 * @throws Exception
	 */
    public void save(User user) throws Exception {
    	// Save, delete, update, password and job changes all throw UnsupportedOperationException
    	// instead of returning false, so callers of the UserDAO interface must expect the
    	// exception for table-data users.
    	throw new UnsupportedOperationException();
    }

    /**
     * 数据表用户不支持删除
     * @param user
     * @return
     * @throws Exception
     */
    public boolean delete(User user) throws Exception {
    	throw new UnsupportedOperationException();
    }

    /**
     * 数据表用户不支持根据id删除
     * @param id
     * @return
     * @throws Exception
     */
    public boolean deleteByID(long id) throws Exception {
    	throw new UnsupportedOperationException();
    }

    /**
     * 根据ID 查找用户
     * @param id
     * @return
     * @throws Exception
     */
    public User findByID(long id) throws Exception {
    	return TableDataSyncDB.getInstance().findUserByUserId(id);
    }
    
    /**
     * 查找出所有的用户
     * @return
     * @throws Exception
     */
    public List findAll() throws Exception {
    	return TableDataSyncDB.getInstance().findAllUser();
    }
    
    /**
     * 查找出所有的用户,并按用户名字母顺序排序
     * @return
     * @throws Exception
     */
    public List findAllSortByUserName() throws Exception {
    	// Sorts the list that findAll returns in place and hands back that same list object.
    	List list = findAll();
    	Collections.sort(list, new Comparator() {
			public int compare(Object o1, Object o2) {
				if((o1 instanceof User) && (o2 instanceof User)){
					// String.compareTo orders by character code, so uppercase names come first:
					// "Zoe" sorts before "adam".
					return ((User)o1).getUsername().compareTo(((User)o2).getUsername());
				}
				return -1;
			}
		});
        return list;
    }

    
    /**
     * 数据表用户不支持更新
     * @throws Exception
     */
    public boolean update(long id, String username, String password, String email) throws Exception{
    	
    	throw new UnsupportedOperationException();
    }
    
    public boolean update(long id, boolean enabled, Date lastLoginTime, String lastLoginIP, String host) throws Exception{
    	throw new UnsupportedOperationException();
    }
    
    public boolean update(long id, String username, String password, String email, String phone, String remark) throws Exception{
    	throw new UnsupportedOperationException();
    }
    
    
    /**
     * 数据表用户不支持修改密码
     * @throws Exception
     */
    public boolean updatePassword(long id, String password) throws Exception{
    	throw new UnsupportedOperationException();
    }
    

    
    /**
     * 根据用户名查找用户
     * @param username
     * @return
     * @throws Exception
     */
    public User findByUserName(String username) throws Exception {
    	return TableDataSyncDB.getInstance().findUserByUserName(username);
    }
    
    /**
     * 根据用户名和密码查找出用户
     * @param username
     * @param password
     * @return
     * @throws Exception
     */
    public User findByUserNameAndPassWord(String username, String password) throws Exception{
    	// Returns null both for an unknown name and for a wrong password, so callers cannot tell
    	// the two cases apart.
    	User user = findByUserName(username);
    	if(user == null){
    	    return null;	
    	}
    	
    	PasswordValidator pv = TableDataDAOControl.getInstance().getPv();
		String validationUsername = username;
		// When the validator ignores usernames, an empty string is passed in place of the name, so
		// the stored password is checked without it.
		if (pv.shouldIgnoreUsername()) {
			validationUsername = "";
		}
		if (!pv.validatePassword(user.getPassword(), password, validationUsername) ) {
			return null;
		}	
		return user;
    	
    }
    
	public Set getSRoleSet(long userId) throws Exception {
		User user = findByID(userId);
		// Roles are looked up by the user's name, so the id is first resolved to a User.
		return TableDataSyncDB.getInstance().findSRoleByUserName(user.getUsername());
	}

	/**
	 * 根据用户的id，获取用户的岗位的结合 当用户从未有任何关系 对象时，返回空集合
	 * 
	 * @param userId
	 * @return
	 */
	public Set getJobSet(long userId) throws Exception{
		// Stays empty when the user has no jobs, so callers get an empty set rather than null.
		Set set = new HashSet();
		Iterator it = TableDataSyncDB.getInstance().findJobsByUserId(userId);
		while(it.hasNext()){
			Job job = (Job)it.next();
			DAOBean[] bean = new DAOBean[2];
			bean[0] = TableDataSyncDB.getInstance().findDepartmentByID(job.getDepartmentID());
			bean[1] = TableDataSyncDB.getInstance().findPostById(job.getPostID());
			// Each job becomes a relation with id -1 whose beans are its department and post, in
			// the same order as the class key: Department first, then POST.
			set.add(RelationObject.getInstance(-1, ClassArrayKey.getInstance(new Class[]{Department.class,EntityDAOConstants.POST.class}), bean, false));
		}		
		
		return set;
	}

	/**
	 * 根据部门的id，岗位的id，获取所有的用户
	 * 
	 * @param departmentId
	 * @param postId
	 * @return
	 */
	public Set getUserSet(long departmentId, long postId) throws Exception{
		// Both lookups run first, and the department or post is then dropped when the given id
		// matches the catch-all entry.
		Department department =TableDataSyncDB.getInstance().findDepartmentByID(departmentId);
		String post = TableDataSyncDB.getInstance().findPostNameById(postId);
		// The catch-all department is found by its configured name with parent id -2; if
		// departmentId is its id, null is passed on instead of that department.
		if (departmentId == TableDataSyncDB.getInstance().findDepartmentByDPNameAndPid(FSConstants.COMPANYROLE.DEPARTMENT_ALL_NAME, -2).getId()) {
			department = null;
		}
		// Likewise, a postId equal to the catch-all post's id passes a null post name.
		if (postId == TableDataSyncDB.getInstance().findPostByPostName(FSConstants.COMPANYROLE.POST_ALL_NAME).getId()) {
			post = null;
		}
		return TableDataSyncDB.getInstance().findUserSetByDpAndPost(department, post);
			
	}

	/**
	 * 数据表用户不支持添加岗位
	 * 
	 * @param userId
	 * 
	 * @param relationBean
	 *            要添加的任职对象
	 */
	public boolean addJob(long userId, RelationObject relationBean) throws Exception{
		throw new UnsupportedOperationException();
	}

	 /**
     * 数据表用户不支持删除岗位
     * @param userId
     * @throws Exception
     */
	public boolean removeJob(long userId, RelationObject relationBean) throws Exception{
		throw new UnsupportedOperationException();
	}

	public long removeJob(long jobId) throws Exception{
		throw new UnsupportedOperationException();
	}
	/**
	 * 数据表用户不支持更新岗位
	 * @param jobId
	 * @throws Exception
	 */
	public RelationObject updateJob(long jobId,long userId,long postId) throws Exception{
		throw new UnsupportedOperationException();
	}
	/**
	 * 为用户添加模块(auth业务)
	 * 
	 * @param userId
	 * @param customRole
	 *            要授权的任职对象
	 * @return true添加成功 false添加失败(任职对象已经存在)
	 */
	public boolean addSRole(long userId, CustomRole customRole)throws Exception {
		User user = findByID(userId);
		// Returns true only when the user exists and TableDataSyncDB reports the role as added;
		// otherwise nothing is written and false is returned.
		if (user != null && TableDataSyncDB.getInstance().addSRole(user.getUsername(), customRole)) {
			FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
			return true;
		}
		return false;
	}

	/**
     * 删除模块(auth业务)
     * @param userId
     * @param customRole
     * @return
     * @throws Exception
     */
    public boolean removeSRole(long userId, CustomRole customRole) throws Exception {
    	User user = findByID(userId);
		// Mirrors addSRole: the resource is written only when the user exists and TableDataSyncDB
		// reports the role as removed.
		if (user != null && TableDataSyncDB.getInstance().removeSRole(user.getUsername(), customRole)) {
			FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
			return true;
		}
		return false;
    }
}
