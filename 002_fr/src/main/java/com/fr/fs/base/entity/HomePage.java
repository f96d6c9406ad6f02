/*
 * Holds one home page entry with a name, a description, a sort index and one URL per device class
 * (PC, pad, phone), plus the id inherited from DAOBean. getUrl(Device) picks the URL for a device.
 * createJSONConfig and parseJSON convert the entry to and from a JSON object that stores the name
 * under "text", the id under both "id" and "value", and the three URLs inside a nested "url"
 * object. hashCode4Properties and equals4Properties compare the id, name, description and the
 * three URLs, but not the sort index.
 */
package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Device;

/**
 * 首页配置。
 *
 */
public class HomePage extends DAOBean {
    private String name; // 首页名称。
    private String description;
    private String url;
    private String url4Pad;
    private String url4Phone;
    /**
     * Ordering value that goes into and comes out of JSON; it defaults to 0 and is left out of
     * hashCode4Properties and equals4Properties.
     */
    private long sortindex;

    public HomePage() {
    }

    public HomePage(long id) {
        this.id = id;
    }

    /**
     * URLs stay null and sortindex stays 0 until their setters or parseJSON set them.
     */
    public HomePage(String name, String description, long id) {
        this.name = name;
        this.description = description;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * PC端的首页url。
     *
     * @return url
     */
    public String getUrl() {
        return url;
    }

    /**
     * 设置PC端url。
     *
     * @param url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public long getSortindex() {
        return sortindex;
    }

    public void setSortindex(long sortindex) {
        this.sortindex = sortindex;
    }

    /**
     * Pad端的首页url。
     * @return url
     */
    public String getUrl4Pad() {
        return url4Pad;
    }

    /**
     * 设置Pad端url。
     *
     * @param url4Pad
     */
    public void setUrl4Pad(String url4Pad) {
        this.url4Pad = url4Pad;
    }

    /**
     * Phone端的首页url。
     * @return url4Phone
     */
    public String getUrl4Phone() {
        return url4Phone;
    }

    /**
     * 设置Phone端url。
     *
     * @param url4Phone
     */
    public void setUrl4Phone(String url4Phone) {
        this.url4Phone = url4Phone;
    }

    /**
     * A null device gives "" rather than null. Phone is checked before pad, so a device that
     * reports both gets url4Phone. Any other device gets the PC url. The chosen field can itself
     * be null.
     */
    public String getUrl(Device d) {
        if(d == null){
            return "";
        }
        if(d.isPhone()){
            return url4Phone;
        }
        if(d.isPad()){
            return url4Pad;
        }
        return url;
    }

    /**
     * 转换成json。
     * @return json
     * @throws com.fr.json.JSONException
     */
    public JSONObject createJSONConfig() throws JSONException{
        // The id is written twice, so id 7 yields "id":7 and "value":7. The URLs are nested under
        // "url" rather than placed at the top level.
        JSONObject jo = new JSONObject();
        JSONObject jo2 = new JSONObject();
        jo.put("id", getId());
        jo.put("text", getName());
        jo.put("value", getId());
        // url
        jo2.put("pcUrl", getUrl());
        jo2.put("padUrl", getUrl4Pad());
        jo2.put("phoneUrl", getUrl4Phone());
        jo.put("url", jo2);
        jo.put("description",getDescription());
        jo.put("sortindex", getSortindex());
        return jo;
    }

    /**
     * 从json解析。
     * @param config
     * @throws JSONException
     */
    public void parseJSON(JSONObject config) throws JSONException {
        // Only keys that are present change a field, so {"text":"A"} renames the entry and keeps
        // everything else. "value" is never read back; the id comes only from "id".
        if(config.has("id")){
            setId(config.getLong("id"));
        }
        if(config.has("text")){
            setName(config.getString("text"));
        }
        // "url" holds the three URLs as createJSONConfig writes them.
        if(config.has("url")){
            JSONObject urls = config.getJSONObject("url");
            // Inside "url" a missing key sets the field to null, unlike the top-level keys, which
            // leave fields untouched. An object holding only "pcUrl" therefore clears the pad and
            // phone URLs.
            setUrl(urls.optString("pcUrl", null));
            setUrl4Pad(urls.optString("padUrl", null));
            setUrl4Phone(urls.optString("phoneUrl", null));
        }
        if(config.has("description")){
            setDescription(config.getString("description"));
        }
        if(config.has("sortindex")){
            setSortindex(config.getLong("sortindex"));
        }
    }

    /**
     * Uses the usual multiply-by-31 combination over the same fields that equals4Properties
     * compares, with null fields adding 0. The long id is folded to an int by XOR-ing its high and
     * low 32 bits.
     */
    protected int hashCode4Properties(){
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((description == null) ? 0 : description.hashCode());
        result = prime * result + (int) (id ^ (id >>> 32));
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((url == null) ? 0 : url.hashCode());
        result = prime * result + ((url4Pad == null) ? 0 : url4Pad.hashCode());
        result = prime * result + ((url4Phone == null) ? 0 : url4Phone.hashCode());
        return result;
    }

    /**
     * The id is compared first as a primitive. The string fields go through
     * ComparatorUtils.equals. Two entries that differ only in sortindex compare equal.
     */
    public boolean equals4Properties(Object obj){
        return obj instanceof HomePage
                && ((HomePage) obj).id == id
                && ComparatorUtils.equals(((HomePage) obj).url, url)
                && ComparatorUtils.equals(((HomePage) obj).url4Pad, url4Pad)
                && ComparatorUtils.equals(((HomePage) obj).url4Phone, url4Phone)
                && ComparatorUtils.equals(((HomePage) obj).name, name)
                && ComparatorUtils.equals(((HomePage) obj).description, description);
    }
}
