/*
 * Persists printer offset settings, one row per IP, template name and sign, in the
 * SET_PRINTER_OFFSET table described by OBJECT_MAPPER. Every query or change opens a DAO session
 * from SetPrinterOffsetService. Lookups first match on the caller's own IP. When nothing matches,
 * getList falls back to getRelativeList, which follows OffsetIPRelativeAction rows whose CHILDIP
 * is the caller's IP to settings owned by other IPs. The Type argument receives the IP that owns
 * the returned settings, and removeSetting deletes a setting and then the relation rows that
 * linked the IP to other settings.
 */
package com.fr.print;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.general.ComparatorUtils;
import com.fr.web.core.service.SetPrinterOffsetService;
import com.fr.web.core.service.Type;

import java.io.Serializable;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 这个是作为一个打印设置向数据库写数据的类
 */
public class PrinterOffsetAction implements Serializable {

    public static final String TABLE_NAME = "SET_PRINTER_OFFSET";

    /**
     * The id stays -1 until the full constructor or setId supplies a key, and the string fields
     * start out holding their own column names.
     */
    private long id = -1;
    private String IP = "IP";
    private String CPTNAME = "CPTNAME";
    private String OFFSET_X = "OFFSET_X";
    private String OFFSET_Y = "OFFSET_Y";
    private String I_SIGN = "I_SIGN";

    public PrinterOffsetAction() {

    }

    /**
     * offset must hold at least two values. X and Y are stored as text, so 1.5f becomes the string
     * 1.5.
     */
    public PrinterOffsetAction(String IP, float[] offset, String cptName, String iSign) {
        this.IP = IP;
        this.CPTNAME = cptName;
        this.OFFSET_X = String.valueOf(offset[0]);
        this.OFFSET_Y = String.valueOf(offset[1]);
        this.I_SIGN = iSign;
    }

    public PrinterOffsetAction(long id, String IP, float[] offset, String cptName, String iSign) {
        this(IP, offset, cptName, iSign);
        this.id = id;
    }

    /*
    * 查询
    * */
    public List listByFieldValue(String fieldName, String fiedValue) {
        // Returns raw records of this class whose named column equals the value; callers cast each
        // element to PrinterOffsetAction.
        return SetPrinterOffsetService.createDAOSession().listByFieldValue(PrinterOffsetAction.class, fieldName, fiedValue);
    }

    /*
    * 找到所有不同IP
    * */
    public List listDistinctIP(String ip, String iSign) {
        // Loads every stored setting and filters in memory, so the work grows with the whole
        // table.
        List list = SetPrinterOffsetService.createDAOSession().list(PrinterOffsetAction.class);
        List differentIPList = new ArrayList();
        for (Object obj : list) {
            PrinterOffsetAction ipClass = (PrinterOffsetAction) obj;
            if (differentIP(ip, iSign, ipClass)) {
                differentIPList.add(ipClass);
            }
        }
        return differentIPList;
    }

    private boolean differentIP(String ip, String iSign, PrinterOffsetAction ipClass) {
        // Keeps records whose sign equals iSign and whose IP differs from the ip argument.
        return ComparatorUtils.equals(ipClass.getI_Sign(), iSign) && !ComparatorUtils.equals(ipClass.getIP(), ip);
    }

    /*
     * 按字段值删除记录
     * */
    public void deleteByMap(Map fieldsAndValues) {
        SetPrinterOffsetService.createDAOSession().deleteByFields(PrinterOffsetAction.class, fieldsAndValues);
    }

    /*
    * 获取当前的打印设置列表
    * 当前IP下找不到时，取关联IP的设置
    * */
    public List getList(String IP, String cptName, String iSign, Type type) {
        // Records are already restricted to this IP, so setIP below receives the IP argument;
        // template name and sign are matched here in memory.
        List setList = listByFieldValue("IP", IP);
        List currentSettingClassList = new ArrayList();
        for (Object obj : setList) {
            PrinterOffsetAction printerOffsetAction = (PrinterOffsetAction) obj;
            if (ComparatorUtils.equals(cptName, printerOffsetAction.getCptName()) && ComparatorUtils.equals(iSign, printerOffsetAction.getI_Sign())) {
                currentSettingClassList.add(printerOffsetAction);
                type.setIP(printerOffsetAction.getIP());//关键，把IP获取出来
            }
        }
        // type.setIP above is reached only when a match exists, so a null Type gets through only
        // when there is no own-IP match; getRelativeList checks for null itself.
        return !currentSettingClassList.isEmpty() ? currentSettingClassList : getRelativeList(IP, cptName, iSign, type);
    }

    public boolean insertOrUpdate(Object printerAction) {
        // Accepts any object and returns the DAO session's own result flag; the DAO session
        // chooses between insert and update.
        return SetPrinterOffsetService.createDAOSession().saveOrUpdate(printerAction);
    }

    /*
     * 取得相关联
     * 本方法，并不调用上面的方法getList
     * */
    public List getRelativeList(String IP, String cptName, String iSign, Type type) {
        // Mother ids of the relation rows pointing at this IP are held as strings, so each record
        // id goes through String.valueOf before the contains check; id 7 matches the entry 7.
        List relevantIDList = getRelativeIdList(IP);
        List list = listByFieldValue("CPTNAME", cptName);
        List setList = new ArrayList();
        for (Object obj : list) {
            PrinterOffsetAction printerOffsetAction = (PrinterOffsetAction) obj;
            if (relevantIDList.contains(String.valueOf(printerOffsetAction.getId())) && ComparatorUtils.equals(iSign, printerOffsetAction.getI_Sign())) {
                setList.add(printerOffsetAction);
                if (type != null) {
                    // When several linked records match, the Type keeps the IP of the last one.
                    type.setIP(printerOffsetAction.getIP());    //记录设置所属的IP
                }
            }
        }
        return setList;
    }

    public void removeSetting(Map fieldValue) {
        // The own-IP rows are deleted first; removeLinkSetting then uses the same map to find
        // linked settings through the relation table.
        deleteByMap(fieldValue);
        removeLinkSetting(fieldValue);
    }

    public void removeLinkSetting(Map fieldValue) {
        // The map must carry IP, CPTNAME and I_SIGN keys with String values. Null is passed as the
        // Type because no IP is reported here.
        List relevantList = getRelativeList((String) fieldValue.get("IP"), (String) fieldValue.get("CPTNAME"), (String) fieldValue.get("I_SIGN"), null);
        PrinterOffsetAction printerClass = new PrinterOffsetAction();
        for (Object aRelevantList : relevantList) {
            PrinterOffsetAction printerClas = (PrinterOffsetAction) aRelevantList;
            OffsetIPRelativeAction offsetIPRelative = new OffsetIPRelativeAction();
            // Only relation rows are deleted below; the linked setting owned by the other IP stays
            // in SET_PRINTER_OFFSET.
            List relevantIPByMother = offsetIPRelative.getRelativeList(printerClas.getId(), (String) fieldValue.get("IP"));
            for (Object aRelevantIPByMother : relevantIPByMother) {
                OffsetIPRelativeAction offsetIPRela = (OffsetIPRelativeAction) aRelevantIPByMother;
                SetPrinterOffsetService.createDAOSession().deleteByPrimaryKey(OffsetIPRelativeAction.class, offsetIPRela.getId());
            }
        }
    }

    private List getRelativeIdList(String IP) {
        List relativeIpClassList = getRelativeIPClassList(IP);
        List relativeIdList = new ArrayList();
        for (Object obj : relativeIpClassList) {
            OffsetIPRelativeAction relativeIPer = (OffsetIPRelativeAction) obj;
            // Stored as a string to match the comparison in getRelativeList.
            relativeIdList.add(String.valueOf(relativeIPer.getMotherId()));
        }
        return relativeIdList;
    }

    private List getRelativeIPClassList(String IP) {
        // Relation rows in which this IP appears as CHILDIP.
        return SetPrinterOffsetService.createDAOSession().listByFieldValue(OffsetIPRelativeAction.class, "CHILDIP", IP);
    }


    public long getId() {
        return id;
    }

    public String getIP() {
        return IP;
    }

    public String getCptName() {
        return CPTNAME;
    }

    public String getOffset_X() {
        return OFFSET_X;
    }

    public String getOffset_Y() {
        return OFFSET_Y;
    }

    public String getI_Sign() {
        return I_SIGN;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Maps id to an integer primary key and every other field to a VARCHAR column of the same
     * name. Offsets are kept as text of up to 50 characters, IP up to 20 and the sign up to 10.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
            PrinterOffsetAction.class,
            new Table(PrinterOffsetAction.TABLE_NAME),
            new FieldColumnMapper[]{new PrimaryKeyFCMapper("id", Types.INTEGER,
                    new ColumnSize(20), false, true),
                    new CommonFieldColumnMapper("IP", Types.VARCHAR, "IP", new ColumnSize(20), true),
                    new CommonFieldColumnMapper("CPTNAME", Types.VARCHAR, "CPTNAME", new ColumnSize(50), true),
                    new CommonFieldColumnMapper("OFFSET_X", Types.VARCHAR, "OFFSET_X", new ColumnSize(50), true),
                    new CommonFieldColumnMapper("OFFSET_Y", Types.VARCHAR, "OFFSET_Y", new ColumnSize(50), true),
                    new CommonFieldColumnMapper("I_SIGN", Types.VARCHAR, "I_SIGN", new ColumnSize(10), true)});

}
