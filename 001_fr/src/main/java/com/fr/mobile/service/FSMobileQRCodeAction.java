/*
 * Handles the "qrcode" command. After checking module privilege 17, it packs the Base64 of the
 * UTF-8 server name and a character-shifted server URL into "name,url". It encodes the GBK bytes
 * into a QR matrix, starting at version 5 and stepping up on failure, and paints each module as a
 * 3×3 black square on white. It then stores the PNG as an attachment, records its id, name and URL
 * in the mobile config, and returns the id. The image and its size are fields set in actionCMD and
 * read by createGraphics and uploadQRImg, so both must be assigned before those helpers run.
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

/**
 * 生成移动端服务器地址的二维码图片
 */
public class FSMobileQRCodeAction extends ActionNoSessionCMD{

    /**
     * These three values are passed to the QRCode setters; the version is only the starting point
     * for getCodeOut.
     */
    private static final char ERRORCORRENTLEVEL = 'L';
    private static final char ENCODEMODE = 'B';
    private static final int VERSION = 5;

    //每个点的实际计算尺寸
    private static final int MODULESIZE = 3;
    /**
     * These carry the image from actionCMD into createGraphics and uploadQRImg.
     */
    private BufferedImage bufImg;
    private int imgSize;

    @Override
    public String getCMD() {
        return "qrcode";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)throws Exception {
        long currentUserID = ServiceUtils.getCurrentUserID(req);
        // Privilege is checked before any request parameter is read.
        if (!UserControl.getInstance().hasModulePrivilege(currentUserID, 17L)) {
            throw new NoPrivilegeException();
        }
        String serverName = WebUtils.getHTTPRequestParameter(req, "serverName");
        String serverUrl = WebUtils.getHTTPRequestParameter(req, "serverUrl");
        //去掉地址中的查询参数
        if(StringUtils.isNotEmpty(serverUrl) && serverUrl.indexOf("?")> 0){
            serverUrl = serverUrl.substring(0,serverUrl.indexOf("?"));
        }

        //对服务器名称和服务器地址进行编码
        String info = encodeServerName(serverName) + "," + encodeServerUrl(serverUrl);
        Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);
        long userId = ServiceUtils.getCurrentUserID(req);

        // The request continues for a root authentication or for a user holding module privilege
        // 17.
        if ((auth == null || !auth.isRoot()) && !UserControl.getInstance().hasModulePrivilege(userId, 17L)) {
            throw new NoPrivilegeException();
        }

        // The packed "name,url" string is encoded to bytes as GBK before QR encoding.
        boolean[][] twoDimensionCodeOut = getCodeOut(info.getBytes("GBK"),VERSION);

        // For example, a matrix 37 modules wide gives a 111-pixel square image.
        imgSize = MODULESIZE * twoDimensionCodeOut.length;
        //对二维码里的每一个码点填充size×size的像素

        bufImg = new BufferedImage(imgSize, imgSize, BufferedImage.TYPE_INT_RGB);
        Graphics2D gs = createGraphics();
        for (int i = 0; i < twoDimensionCodeOut.length; i++) {
            for (int j = 0; j < twoDimensionCodeOut.length; j++) {
                // The first index is the x (column) and the second the y (row), so j picks the
                // column.
                if (twoDimensionCodeOut[j][i]) {
                    gs.fillRect(j * MODULESIZE, i * MODULESIZE, MODULESIZE, MODULESIZE);
                }
            }
        }

        // The upload happens only after painting is finished, so the PNG holds every module.
        String fileKey = uploadQRImg(serverName, serverUrl);

        PrintWriter writer = WebUtils.createPrintWriter(res);
        // The response body is just the attachment id, and the same id is saved in the mobile
        // config for FSMobileQRCodeService.
        writer.print(fileKey);
        writer.flush();
        writer.close();
    }

    /**
     * qrcode计算
     * @param data 编码数据
     * @param version 编码版本
     * @return 二维码的码点
     */
    private boolean[][] getCodeOut(byte[] data, int version) throws UnsupportedEncodingException {
        QRCode qrCode = createQRCode(version);
        boolean[][] twoDimensionCodeOut;
        try{
            twoDimensionCodeOut = qrCode.calQrcode(data);
        }catch(Exception e) {
            //当前版本计算失败时尝试更高的版本
            twoDimensionCodeOut = getCodeOut(data, version + 1);
        }
        return twoDimensionCodeOut;
    }

    //生成对应版本的二维码对象
    private QRCode createQRCode(int version){
        QRCode qrCode = new QRCode();
        qrCode.setQrcodeErrorCorrect(ERRORCORRENTLEVEL);
        qrCode.setQrcodeEncodeMode(ENCODEMODE);
        qrCode.setQrcodeVersion(version);
        return qrCode;
    }

    //创建图片
    private Graphics2D createGraphics(){
        Graphics2D gs = bufImg.createGraphics();
        gs.setBackground(Color.WHITE);
        // A new TYPE_INT_RGB image starts black, so it is cleared to white before the colour is
        // set to black for the module squares.
        gs.clearRect(0, 0, imgSize, imgSize);
        gs.setColor(Color.BLACK);
        return gs;
    }

    //上传二维码图片
    private String uploadQRImg(String serverName, String serverUrl) throws Exception{
        // One generated id serves as both the attachment key and the id saved in the config.
        String digest = StableFactory.getMarkedObject("AttachmentIDCreator", AttachmentIDCreator.class).createID();
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        ImageIO.write(bufImg, "png", bOut);
        Attachment attachment = new Attachment(digest, "image", "crcode", bOut.toByteArray());
        AttachmentSource.putAttachment(digest, attachment);

        FMobileConfigProvider mobileInstance = FMobileConfig.getProviderInstance();
        mobileInstance.setQrcodeImageID4FS(digest);
        mobileInstance.setQrcodeServerName(serverName);
        mobileInstance.setQrcodeServerUrl(serverUrl);
        // The config is written back so FSMobileQRCodeService can later find this image id.
        FRContext.getCurrentEnv().writeResource(mobileInstance);
        return digest;
    }

    /**
     * 封装服务器名称,若编码失败返回空字符串
     */
    private String encodeServerName(String serverName){
        try{
            return Base64.encode(serverName.getBytes("UTF-8"));
        }catch (UnsupportedEncodingException e){
            return "";
        }
    }

    /**
     * 封装服务器地址，偶数位字符加1，奇数位字符减1
     */
    private String encodeServerUrl(String serverUrl){
        // Even indexes move up one code point and odd indexes move down one, starting at index 0.
        // For example, "ab" becomes "ba" because 'a'+1 is 'b' and 'b'-1 is 'a'.
        String resultStr = "";
        for (int i = 0; i < serverUrl.length(); i++) {
            Character currentChar = serverUrl.charAt(i);
            if(i%2 == 0){
                resultStr = resultStr.concat(String.valueOf((char) (currentChar + 1)));
            } else {
                resultStr = resultStr.concat(String.valueOf((char) (currentChar - 1)));
            }
        }
        return resultStr;
    }
}
