/*
 * Pairs an entry's type and id with view, design (authorized) and edit flags. Equality and hashing
 * use only type and id, so a bare probe finds a stored record whatever its flags.
 */
package com.fr.fs.cache;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.io.Serializable;

public class EntryTypeAndID implements Serializable{
	private int type = -1;
	private long id = -1;
	/**
	 * The two-argument factory leaves all three flags at 0.
	 */
	private long view = 0;
	private long authorized =0;
	private long edit = 0;
	
	public static EntryTypeAndID getInstance(int entryType, long id){
		return new EntryTypeAndID(entryType,id);
	}
	
	public static EntryTypeAndID getInstance(int entryType, long id,long view,long auth, long edit){
		return new EntryTypeAndID(entryType,id,view,auth,edit);
	}
	
	private EntryTypeAndID(int type , long id){
		this.type = type;
		this.id = id;
	}
	
	private EntryTypeAndID(int type , long id,long view,long auth, long edit){
		this.type = type;
		this.id = id;
		this.view = view;
		this.authorized = auth;
		this.edit = edit;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
 	/**
 	 * Consistent with equals: the id is folded to 32 bits and mixed with the type, and the flags
 	 * are left out.
 	 */
 	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (id ^ (id >>> 32));
		result = prime * result + type;
		return result;
	}
	
	public boolean equals(Object obj){
		return obj instanceof EntryTypeAndID && ((EntryTypeAndID) obj).id == id && ((EntryTypeAndID) obj).type == type;
	}
	
	public JSONObject toJSONObject() throws JSONException{
		JSONObject tmpo = new JSONObject();
		tmpo.put("type",type);
		String tmpid = id + "";
		// 文件夹类型的id加前缀"0"
		if(type == 0 ){
			tmpid =  "0" + id;
		}
		tmpo.put("id",tmpid);
		tmpo.put("view",this.view);
		tmpo.put("design",this.authorized);
		tmpo.put("edit",this.edit);
		
		return tmpo;
	}

	/**
	 * 返回权限字段(是否可设计)
	 * @return
	 */
	public long getAuthorized() {
		return authorized;
	}

	/**
	 * 设置权限字段(是否可设计)
	 * @param authorized
	 */
	public void setAuthorized(long authorized) {
		this.authorized = authorized;
	}

	public long getView() {
		return view;
	}

	public void setView(long view) {
		this.view = view;
	}

	public long getEdit() {
		return edit;
	}

	public void setEdit(long edit) {
		this.edit = edit;
	}
}
