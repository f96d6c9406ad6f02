/*
 * Registers the mobile module with the platform. It contributes the main and QR code services,
 * declares one manageable module, reports support from the mobile BI feature flag, and adds no
 * mappers, privileges or DAOs. On data initialisation it runs the base initialisation and then
 * sets up push. Push setup installs the iOS and Android pushers into the shared EntryPushManager
 * singleton only where none is set, initialises that manager, and seeds the pusher settings
 * singleton with default credentials for each platform whose stored id is zero or whose key is
 * empty.
 */
package com.fr.mobile;

import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.AbstractFSPlate;
import com.fr.fs.base.entity.PlatformManageModule;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.dao.EntryDAO;
import com.fr.fs.push.EntryPushManager;
import com.fr.general.VT4FR;
import com.fr.mobile.push.FMobileEntryPusher4AndroidXinGe;
import com.fr.mobile.push.FMobileEntryPusher4iOSXinGe;
import com.fr.mobile.push.FMobilePusherSettingManager;
import com.fr.mobile.service.FSMobileMainService;
import com.fr.mobile.service.FSMobileQRCodeService;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.Service;

import java.util.List;

/**
 * 移动BI模块  包括移动BI数据的访问，以及对移动端设备的控制
 */
public class FMobilePlate extends AbstractFSPlate{

    //信鸽的设置信息
    private static final long ACCESS_ID_IOS = 0L;
    /**
     * These defaults are copied into FMobilePusherSettingManager by initPush. With an id of 0,
     * which initPush treats as unset, the iOS pair will be seeded again on every initialisation
     * until another id is stored.
     */
    private static final String SECRET_KEY_IOS = "YOUR_XINGE_SECRET_KEY_IOS";
    private static final int IOS_PUSH_ENVIRONMENT = 1;

    private static final long ACCESS_ID_ANDROID = 0L;
    private static final String SECRET_KEY_ANDROID = "YOUR_XINGE_SECRET_KEY_ANDROID";

    @Override
    public void initData() {
        super.initData();

        initPush();
    }

    @Override
    public Service[] service4Register(){
        // The QR code service registered here serves the image that FSMobileQRCodeAction stores,
        // under the op "qrcode".
        return new Service[]{
                    new FSMobileMainService(),
                    new FSMobileQRCodeService()
        };
    }

    @Override
    public ObjectTableMapper[] mappers4Register(){
        // The module defines no mapped tables, and the mapper, relation, privilege and DAO hooks
        // below likewise return empty arrays or null.
        return new ObjectTableMapper[]{};
    }

    @Override
    public Class<?> getRelationClass() {
        return null;
    }

    @Override
    public TableDataDAOControl.ColumnColumn[] getTableDataColumns() {
        return new TableDataDAOControl.ColumnColumn[]{};
    }

    @Override
    public FieldColumnMapper[] columnMappers4Company() {
        return new FieldColumnMapper[]{};
    }

    @Override
    public FieldColumnMapper[] columnMappers4Custom() {
        return new FieldColumnMapper[]{};
    }

    @Override
    public RelationFCMapper getRelationFCMapper4Custom() {
        return null;
    }

    @Override
    public RelationFCMapper getRelationFCMapper4Company() {
        return null;
    }

    @Override
    public Object createPrivilegeObject(long l) {
        return null;
    }

    @Override
    public List<String> getAllPrivilegesID() {
        return null;
    }

    @Override
    public List<EntryDAO> getEntryDaoAccess() {
        return null;
    }

    @Override
    public void refreshManager() {

    }

    @Override
    public void release() {

    }

    @Override
    public boolean isSupport() {
        // Whether the module is available depends only on the mobile BI feature flag.
        return VT4FR.MOBILE_BI.support();
    }

    @Override
    public boolean needPrivilege() {
        return false;
    }

    @Override
    public PlatformManageModule[] supportPlatformManageModules() {
        // The module id 17 given here is the same module privilege that FSMobileQRCodeAction
        // checks before generating a code.
        return new PlatformManageModule[]{
                new PlatformManageModule("FS-Mobile-Mobile_Dev_Binding", StringUtils.EMPTY, 17L, 1L, true)
        };
    }

    /**
     * 初始化信鸽
     */
    private void initPush(){
        // A pusher is installed only when the slot is empty, so a pusher set earlier on the shared
        // manager is kept.
        if(EntryPushManager.getInstance().getiOSEntryPusher() == null){
            EntryPushManager.getInstance().setiOSEntryPusher(FMobileEntryPusher4iOSXinGe.getInstance());
        }

        if(EntryPushManager.getInstance().getAndroidEntryPusher() == null) {
            EntryPushManager.getInstance().setAndroidEntryPusher(FMobileEntryPusher4AndroidXinGe.getInstance());
        }

        // This runs after both slots are filled, so the manager is initialised with whichever
        // pushers ended up set.
        EntryPushManager.getInstance().initEntryPusher();

        // Because of the OR, a stored id with an empty key, or a key with a zero id, is replaced
        // as a pair. For example, id 5 with an empty key becomes the default id and key.
        if(FMobilePusherSettingManager.getInstance().getAccessId_iOS() == 0 || StringUtils.isEmpty(FMobilePusherSettingManager.getInstance().getSecretKey_iOS())){
            FMobilePusherSettingManager.getInstance().setAccessId_iOS(ACCESS_ID_IOS);
            FMobilePusherSettingManager.getInstance().setSecretKey_iOS(SECRET_KEY_IOS);
        }
        if(FMobilePusherSettingManager.getInstance().getAccessId_android() == 0 || StringUtils.isEmpty(FMobilePusherSettingManager.getInstance().getSecretKey_android())){
            FMobilePusherSettingManager.getInstance().setAccessId_android(ACCESS_ID_ANDROID);
            FMobilePusherSettingManager.getInstance().setSecretKey_android(SECRET_KEY_ANDROID);
        }
    }
}
