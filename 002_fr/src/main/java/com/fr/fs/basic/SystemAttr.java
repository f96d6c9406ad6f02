/*
 * Holds the site-wide login and portal appearance: login title and URL, background image or
 * colour, banner type, the ids of three images, and one home page URL per device class. It
 * persists itself as a SystemAttr XML element. The scalar settings are attributes, and the login,
 * logo and background images are child elements carrying their bytes. Reading puts those bytes
 * into AttachmentCacheManager and keeps the id it returns; writing looks the bytes up again by id.
 * fillAttrToMap copies the display settings into a page config map, resolving the title fallback
 * and the background colour on the way.
 */
package com.fr.fs.basic;

import com.fr.base.FRContext;
import com.fr.cache.Attachment;
import com.fr.data.cache.AttachmentCacheManager;
import com.fr.fs.web.BannerType;
import com.fr.fs.web.FSConstants;
import com.fr.general.Inter;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Device;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Map;

public class SystemAttr implements XMLable {
    public static final String XML_TAG = "SystemAttr";
    private String loginImageID4FS;
    private String bgImageID4FS;
    /**
     * Index into FSConstants.BACKGROUND_COLORS.COLORS, or -1 to use customBackgroundColor. It
     * defaults to 0 here and in readXML.
     */
    private int backgroundColor;
    /**
     * Read only when backgroundColor is -1. readXML defaults it to the first preset colour.
     */
    private String customBackgroundColor;
    private String logoImageID4FS;
    private String loginUrl4FS;
    private String loginTitle4FS;
    private boolean isLoginPageImg;
    /**
     * Defaults to true here and in readXML. isLoginPageImg defaults to false as a field but to
     * true when read from XML.
     */
    private boolean isBackgroundImg = true;
    private BannerType bannerType = BannerType.IMAGE_WITH_TITLE;
    /**
     * May be null. The getters return "" for null, and writeXML skips empty values.
     */
    private String homePageURL;
    private String homePageURL4Pad;
    private String homePageURL4Phone;

    public String getLoginImageID4FS() {
        return this.loginImageID4FS;
    }

    public void setLoginImageID4FS(String id) {
        this.loginImageID4FS = id;
    }

    public String getBgImageID4FS() {
        return this.bgImageID4FS;
    }

    public void setBgImageID4FS(String id) {
        this.bgImageID4FS = id;
    }

    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public String getCustomBackgroundColor() {
        return this.customBackgroundColor;
    }

    public void setCustomBackgroundColor(String customBackgroundColor) {
        this.customBackgroundColor = customBackgroundColor;
    }

    public String getLogoImageID4FS() {
        return this.logoImageID4FS;
    }

    public void setLogoImageID4FS(String id) {
        this.logoImageID4FS = id;
    }

    public String getLoginUrl4FS() {
        return this.loginUrl4FS;
    }

    public void setLoginUrl4FS(String l) {
        this.loginUrl4FS = l;
    }

    /**
     * A null, empty or whitespace-only title falls back to the company name followed by the
     * localized generic name. The fallback is computed on each call and never stored or written to
     * XML.
     */
    public String getLoginTitle4FS() {
        if (StringUtils.isBlank(this.loginTitle4FS)) {
            return FRContext.getCompanyName() + Inter.getLocText("FS-Generic-Simple_Name");
        }
        return this.loginTitle4FS;
    }
    
    /**
     * Returns the stored title without the fallback, so it may be null or blank.
     */
    public String getRealLoginTitle4FS() {
        return this.loginTitle4FS;
    }

    public void setLoginTitle4FS(String title) {
        this.loginTitle4FS = title;
    }

    public boolean isLoginPageImg() {
        return this.isLoginPageImg;
    }

    public void setIsLoginPageImg(boolean isLoginPageImg) {
        this.isLoginPageImg = isLoginPageImg;
    }

    public boolean isBackgroundImg() {
        return this.isBackgroundImg;
    }

    public void setIsBackgroundImg(boolean isBackgroundImg) {
        this.isBackgroundImg = isBackgroundImg;
    }

    public BannerType getBannerType() {
        return this.bannerType;
    }

    public void setBannerType(BannerType bannerType) {
        this.bannerType = bannerType;
    }

    /**
     * Null becomes "" so callers need no null check. An unset URL and an empty one look the same
     * here.
     */
    public String getHomePageURL() {
        return this.homePageURL != null ? this.homePageURL : "";
    }

    public void setHomePageURL(String homePageURL) {
        this.homePageURL = homePageURL;
    }

    public String getHomePageURL4Pad() {
        return this.homePageURL4Pad != null ? this.homePageURL4Pad : "";
    }

    public void setHomePageURL4Pad(String homePageURL4Pad) {
        this.homePageURL4Pad = homePageURL4Pad;
    }

    public String getHomePageURL4Phone() {
        return this.homePageURL4Phone != null ? this.homePageURL4Phone : "";
    }

    /**
     * A null device gives "". Phone is checked before pad, and any other device gets the PC URL.
     * The per-device getters already map null to "".
     */
    public String getHomePageURL(Device device) {
        if (device == null) {
            return "";
        }
        if (device.isPhone()) {
            return getHomePageURL4Phone();
        }
        if (device.isPad()) {
            return getHomePageURL4Pad();
        }
        return getHomePageURL();
    }

    public void setHomePageURL4Phone(String homePageURL4Phone) {
        this.homePageURL4Phone = homePageURL4Phone;
    }

    /**
     * A preset index selects an entry from the colour table, so backgroundColor 2 returns
     * COLORS[2]. With -1 the stored custom string is returned as is.
     */
    public String createBackgroundColorConfig() {
        String backgroundColor;
        // -1 means a custom color instead of a preset index
        if (this.backgroundColor == -1) {
            backgroundColor = this.getCustomBackgroundColor();
        } else {
            backgroundColor = FSConstants.BACKGROUND_COLORS.COLORS[this.backgroundColor]; 
        }
        return backgroundColor;
    }
    
    /**
     * Fills in only display keys. "company" gets the resolved title, not the raw one, and the
     * banner type is stored as its int code. The login URL, the home page URLs and isLoginPageImg
     * are not added.
     */
    public void fillAttrToMap(final Map<String, Object> configs) {
        configs.put("company", this.getLoginTitle4FS());
        configs.put("loginImageID4FS", this.getLoginImageID4FS());
        configs.put("backgroundImageID", this.getBgImageID4FS());
        configs.put("isBackgroundImg", this.isBackgroundImg());
        configs.put("backgroundColor", this.createBackgroundColorConfig());
        configs.put("bannerType", this.getBannerType().toInt());
        configs.put("logoImageID4FS", this.getLogoImageID4FS());
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Acts only on the SystemAttr child element, and other tags are ignored. An absent
        // attribute resets its field to the default given here rather than keeping the previous
        // value.
        if (reader.isChildNode() && reader.getTagName().equals(SystemAttr.XML_TAG)) {
            this.loginUrl4FS = reader.getAttrAsString("loginUrl", (String)null);
            this.homePageURL = reader.getAttrAsString("homePageURL", (String)null);
            this.homePageURL4Pad = reader.getAttrAsString("homePageURL4Pad", (String)null);
            this.homePageURL4Phone = reader.getAttrAsString("homePageURL4Phone", (String)null);
            this.loginTitle4FS = reader.getAttrAsString("loginTitle", (String)null);
            this.isLoginPageImg = reader.getAttrAsBoolean("isLoginPageImg", true);
            this.isBackgroundImg = reader.getAttrAsBoolean("isBackgroundImg", true);
            this.backgroundColor = reader.getAttrAsInt("backgroundColor", 0);
            this.customBackgroundColor = reader.getAttrAsString("customBackgroundColor", FSConstants.BACKGROUND_COLORS.COLORS[0]);
            this.bannerType = BannerType.parse(reader.getAttrAsInt("bannerType", 2));
            // Runs for each nested element and matches the three image tags by name, ignoring any
            // other tag. An image element that does not appear leaves that image id as it was.
            reader.readXMLObject(new XMLReadable() {
                @Override
                public void readXML(XMLableReader reader) {
                	String tagName = reader.getTagName();
					if (tagName.equals("loginImage")) {
                        loginImageID4FS = readImage(reader, "loginImage");
                    } else if (tagName.equals("logoImage")) {
                        logoImageID4FS = readImage(reader, "logoImage");
                    } else if (tagName.equals("backgroundImage")) {
                        bgImageID4FS = readImage(reader, "backgroundImage");
                    }
                }
            });
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // The attribute names match those readXML reads, so writing and then reading gives back
        // the same settings.
        writer.startTAG(XML_TAG);
        writer.attr("loginUrl", this.loginUrl4FS);
        // Empty home page URLs are left out. They read back as null, which the getters turn into
        // "".
        if (StringUtils.isNotEmpty(this.homePageURL)) {
            writer.attr("homePageURL", this.homePageURL);
        }
        if (StringUtils.isNotEmpty(this.homePageURL4Pad)) {
            writer.attr("homePageURL4Pad", this.homePageURL4Pad);
        }
        if (StringUtils.isNotEmpty(this.homePageURL4Phone)) {
            writer.attr("homePageURL4Phone", this.homePageURL4Phone);
        }
        // The raw title is written, so an unset title stays unset and the fallback is not frozen
        // into the file.
        if (this.loginTitle4FS != null) {
            writer.attr("loginTitle", this.loginTitle4FS);
        }
        writer.attr("isLoginPageImg", this.isLoginPageImg);
        writer.attr("isBackgroundImg", this.isBackgroundImg);
        writer.attr("backgroundColor", this.backgroundColor);
        writer.attr("customBackgroundColor", this.customBackgroundColor);
        writer.attr("bannerType", this.bannerType.toInt());
        // Images are written after all the attributes, because attributes belong to the currently
        // open tag and must come before any child tag starts.
        this.writeImage(writer, "loginImage", this.loginImageID4FS);
        this.writeImage(writer, "logoImage", this.logoImageID4FS);
        this.writeImage(writer, "backgroundImage", this.bgImageID4FS);
        writer.end();
    }
    
    /**
     * The id comes from the "id" attribute and the bytes from the element body.
     */
    private String readImage(XMLableReader reader, String name) {
        String id = reader.getAttrAsString("id", (String)null);
        byte[] bytes = GeneralXMLTools.readByteArray(reader);
        // Bytes are cached only when there is both a non-blank id and a payload. The cache's
        // returned id is used because it may differ from the one read, and the read id is kept if
        // the cache returns null. Without bytes, the id is returned without registering anything.
        if (StringUtils.isNotBlank(id) && bytes != null) {
            Attachment imgData = AttachmentCacheManager.addAttachment("image", id , bytes);
            return imgData == null ? id : imgData.getID();
        }
        return id;
    }
    
    /**
     * A null or empty id writes no element at all. The bytes written are those the attachment
     * cache holds for that id at write time.
     */
    private void writeImage(XMLPrintWriter writer, String tagName, String id) {
        if (StringUtils.isNotEmpty(id)) {
            writer.startTAG(tagName);
            writer.attr("id", id);
            GeneralXMLTools.writeByteArray(writer, AttachmentCacheManager.getAttachment(id).getBytes());
            writer.end();
        }
    }
    
    @Override 
    public Object clone() throws CloneNotSupportedException{
        // super.clone copies every field as is, so the clone shares the same strings and
        // BannerType value.
        SystemAttr clone = (SystemAttr)super.clone();
        
        return clone;
    }
}
