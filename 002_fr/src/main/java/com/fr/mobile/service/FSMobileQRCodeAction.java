/*
 * Builds a QR code image for a server name and URL, stores it as an attachment and records it in
 * the mobile configuration. The action checks module privilege 17 and strips any query string from
 * the URL. It then joins the Base64 UTF-8 server name and the character-shifted URL with a comma,
 * and encodes those GBK bytes starting at QR version 5 with error level L in byte mode. The matrix
 * is drawn three pixels per module onto an image held in instance fields, which createGraphics and
 * uploadQRImg read, so the fields must be set before those calls. The new attachment ID is the
 * response body.
 */
package com.fr.mobile.service;

import com.fr.base.Base64;
import com.fr.base.FRContext;
import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.mobile.FMobileConfig;
import com.fr.mobile.FMobileConfigProvider;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.report.cell.painter.barcode.qrcode.QRCode;
import com.fr.stable.AttachmentIDCreator;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMobileQRCodeAction extends ActionNoSessionCMD {
    private static final char ERRORCORRENTLEVEL = 'L';
    private static final char ENCODEMODE = 'B';
    private static final int VERSION = 5;
    private static final int MODULESIZE = 3;
    /**
     * Each version adds 4 modules per side to the base of 21, so version 5 has 21 + 4 × 4 = 37
     * modules per side.
     */
    private static final int BASICIMGSIZE = 21;
    private static final int INCREASEDNUMOFMODULESBYADDVERSION = 4;
    /**
     * The image and its side length are kept on the instance between drawing and upload.
     */
    private BufferedImage bufImg;
    private int imgSize;

    public FSMobileQRCodeAction() {
    }

    public String getCMD() {
        return "qrcode";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userId = ServiceUtils.getCurrentUserID(req);
        if (!UserControl.getInstance().hasModulePrivilege(userId, 17L)) {
            throw new NoPrivilegeException();
        } else {
            String serverName = WebUtils.getHTTPRequestParameter(req, "serverName");
            String serverUrl = WebUtils.getHTTPRequestParameter(req, "serverUrl");
            if (StringUtils.isNotEmpty(serverUrl) && serverUrl.indexOf("?") > 0) {
                serverUrl = serverUrl.substring(0, serverUrl.indexOf("?"));
            }

            String codeStr = this.encodeServerName(serverName) + "," + this.encodeServerUrl(serverUrl);
            Authentication authentication = AuthenticationFactory.exAuth4CommonAccess(req);
            userId = ServiceUtils.getCurrentUserID(req);
            // This second check passes when the authentication is root or the user holds privilege
            // 17.
            if ((authentication == null || !authentication.isRoot()) && !UserControl.getInstance().hasModulePrivilege(userId, 17L)) {
                throw new NoPrivilegeException();
            } else {
                // Encoding starts at version 5 and moves to higher versions until the bytes fit.
                boolean[][] code = this.getCodeOut(codeStr.getBytes("GBK"), 5);
                // size the image from the matrix actually produced, which grows with the QR version
                this.imgSize = code.length * 3;
                this.bufImg = new BufferedImage(this.imgSize, this.imgSize, 1);
                Graphics2D g2d = this.createGraphics();

                // Here i is the x index and j is the y index, and each set module becomes a 3-by-3
                // black square. A version 5 matrix of 37 modules gives an image 111 pixels square.
                for (int j = 0; j < code.length; ++j) {
                    for (int i = 0; i < code.length; ++i) {
                        if (code[i][j]) {
                            g2d.fillRect(i * 3, j * 3, 3, 3);
                        }
                    }
                }

                String picId = this.uploadQRImg(serverName, serverUrl);
                PrintWriter writer = WebUtils.createPrintWriter(res);
                writer.print(picId);
                writer.flush();
                writer.close();
            }
        }
    }

    // retries with the next QR version when the data does not fit the current one
    private boolean[][] getCodeOut(byte[] byteAry, int version) throws UnsupportedEncodingException {
        // Any exception from calQrcode, not only a capacity failure, moves on to version + 1, and
        // each retry builds a fresh handler.
        boolean[][] bmatrix = null;
        QRCode qrcodeHandler = this.createQRCode(version);

        try {
            bmatrix = qrcodeHandler.calQrcode(byteAry);
        } catch (Exception e) {
            bmatrix = this.getCodeOut(byteAry, version + 1);
        }

        return bmatrix;
    }

    private QRCode createQRCode(int version) {
        // The handler is fixed to error level L and byte mode; only the version varies.
        QRCode qrcodeHandler = new QRCode();
        qrcodeHandler.setQrcodeErrorCorrect('L');
        qrcodeHandler.setQrcodeEncodeMode('B');
        qrcodeHandler.setQrcodeVersion(version);
        return qrcodeHandler;
    }

    private Graphics2D createGraphics() {
        Graphics2D g2d = this.bufImg.createGraphics();
        // Clearing with the background colour fills the image white, and then black is set as the
        // colour for drawing modules.
        g2d.setBackground(Color.WHITE);
        g2d.clearRect(0, 0, this.imgSize, this.imgSize);
        g2d.setColor(Color.BLACK);
        return g2d;
    }

    private String uploadQRImg(String name, String url) throws Exception {
        // The attachment ID comes from the creator registered under the AttachmentIDCreator mark.
        AttachmentIDCreator ac = (AttachmentIDCreator)StableFactory.getMarkedObject("AttachmentIDCreator", AttachmentIDCreator.class);
        String id = ac.createID();
        ByteArrayOutputStream bops = new ByteArrayOutputStream();
        ImageIO.write(this.bufImg, "png", bops);
        // The PNG bytes are stored under type "image" with the name "crcode". The configuration
        // then records the ID, name and URL and is written out, which is where
        // FSMobileQRCodeService reads the image ID.
        AttachmentSource.putAttachment(id, new Attachment(id, "image", "crcode", bops.toByteArray()));
        FMobileConfigProvider config = FMobileConfig.getProviderInstance();
        config.setQrcodeImageID4FS(id);
        config.setQrcodeServerName(name);
        config.setQrcodeServerUrl(url);
        FRContext.getCurrentEnv().writeResource(config);
        return id;
    }

    /**
     * Returns the Base64 text of the UTF-8 bytes; the catch returns an empty string.
     */
    private String encodeServerName(String name) {
        try {
            return Base64.encode(name.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    // shifts characters at even positions up by one and at odd positions down by one
    private String encodeServerUrl(String url) {
        // Each character is built by concatenation. For example, "h:" becomes "i9", because 'h' +
        // 1 is 'i' and ':' - 1 is '9'.
        String result = "";

        for(int i = 0; i < url.length(); ++i) {
            Character c = url.charAt(i);
            if (i % 2 == 0) {
                result = result.concat(String.valueOf(Character.valueOf((char)(c + 1))));
            } else {
                result = result.concat(String.valueOf(Character.valueOf((char)(c - 1))));
            }
        }

        return result;
    }
}
