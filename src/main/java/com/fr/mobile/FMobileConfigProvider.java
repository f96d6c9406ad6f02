package com.fr.mobile;

import com.fr.stable.file.XMLFileManagerProvider;

/**
 * The mobile settings of the server: the QR code of its address for the apps and the launch
 * images of phones and pads (ids of attachments).
 */
public interface FMobileConfigProvider extends XMLFileManagerProvider {

    String getQrcodeImageID4FS();

    void setQrcodeImageID4FS(String id);

    String getQrcodeServerName();

    void setQrcodeServerName(String serverName);

    /**
     * There is no getter here for the server URL; it is saved with the QR code settings.
     */
    void setQrcodeServerUrl(String serverUrl);

    String getPhoneLaunchImageID();

    void setPhoneLaunchImageID(String id);

    String getPadLaunchImageID();

    void setPadLaunchImageID(String id);
}
