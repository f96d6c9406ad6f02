/*
 * Privilege filter that admits report requests only when they carry a fresh timestamp and an RSA
 * signature that verifies against a public key fetched over HTTP from a configured URL. The key is
 * held in a static field shared by all instances. init4Server starts a timer loop that retries the
 * fetch with growing delays, and verify also fetches the key on demand. doFilter builds the signed
 * text from request and session values and maps the result to one of three codes, which filter
 * turns into a vote.
 */
package com.fr.fs.privilege.auth;

import com.fr.base.CustomConfigManager;
import com.fr.data.NetworkHelper;
import com.fr.general.FRLogger;
import com.fr.general.http.HttpClient;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.PrivilegeFilterManager;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.privilege.filter.core.RSAUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.PublicKey;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DigitalSignPrivilegeFilter
        extends BasePrivilegeFilter {

    private static final long serialVersionUID = 1L;

    private static final String XML_TAG = "PFKEYURL";

    /**
     * Checked in this order; the first non-blank value is the report name that goes into the
     * signed text.
     */
    private static final String[] CHECK_NAMES = new String[]
            {"reportlet", "reportlets", "chartlet", "formlet", "resultlet"};
    /**
     * 验签成功
     */
    private static final int SUCCESS = 1;
    /**
     * 超时
     */
    private static final int TIMEOUT = 0;
    /**
     * 不安全的访问
     */
    private static final int ERROR = -1;
    /* 获取公钥失败后重试的基础间隔(毫秒) */
    public static int TIME_OUT = 2000;

    /**
     * Only generateKey assigns this, so once it is set, later fetch calls return at once.
     */
    private static PublicKey publicKey = null;

    /**
     * Counts every call of toGetPublicKey, including the first one from init4Server, and only
     * grows.
     */
    private static int toGetKeyCount = 0;

    private String keyURL = null;

    public DigitalSignPrivilegeFilter() {
        super();
    }

    public DigitalSignPrivilegeFilter(String keyURL) {
        super();
        this.keyURL = keyURL;
    }

    public String getKeyURL() {
        return keyURL;
    }

    public void setKeyURL(String keyURL) {
        this.keyURL = keyURL;
    }

    @Override
    public void init4Server() {
        // 延迟加载公钥
        toGetPublicKey(false);
    }

    /**
     * toLoad is false on the first call, so startup does not wait on the network; the retry task
     * passes true. With TIME_OUT at 2000, the first call schedules a retry after 1*1*2000 = 2000
     * ms, a failed retry schedules the next after 2*2*2000 = 8000 ms, then after 18000 ms. This
     * stops once the key is set or another filter type is configured.
     */
    private static synchronized void toGetPublicKey(boolean toLoad) {
        toGetKeyCount++;
        if (toLoad) {
            try {
                getPublicKey();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage());
            }
        }
        if (!(PrivilegeManager.getProviderInstance().getPrivilegeFilter() instanceof DigitalSignPrivilegeFilter)) {
            return;
        }
        if (publicKey != null) {
            return;
        }

        // 未取到公钥时, 以逐渐增长的间隔重试
        PrivilegeFilterManager.PRIVILEGE_FILTER_TIMER = new Timer();
        PrivilegeFilterManager.PRIVILEGE_FILTER_TIMER.schedule(new TimerTask() {
            @Override
            public void run() {
                toGetPublicKey(true);
            }
        }, toGetKeyCount * toGetKeyCount * TIME_OUT);
    }

    /**
     * Static, so the URL comes from the currently configured privilege filter, which must be of
     * this type; any HTTP status other than 200 is an error.
     */
    public static synchronized void getPublicKey() throws Exception {
        if (publicKey != null) {
            return;
        }
        PrivilegeFilter filter = PrivilegeManager.getProviderInstance().getPrivilegeFilter();
        if (!(filter instanceof DigitalSignPrivilegeFilter)) {
            throw new Exception("No DigitalSign Settings Info exists!");
        }

        String url = ((DigitalSignPrivilegeFilter) filter).getKeyURL();
        if (StringUtils.isBlank(url)) {
            throw new Exception("Get PublicKey Url is blank");
        }

        HttpClient httpClient = new HttpClient(url);
        int status = httpClient.getResponseCode();
        if (status != 200) {
            throw new Exception("Get PublicKey method failed, status is : " + status);
        }

        generateKey(httpClient);
    }

    /**
     * The body must be two decimal integers joined by one '&', modulus first: for example, 3233&17
     * gives modulus 3233 and exponent 17. Any other number of parts fails, and the client is
     * released even when parsing fails.
     */
    private static void generateKey(HttpClient httpClient) throws Exception {
        try {
            String responsePublicKey = httpClient.getResponseText();

            if (StringUtils.isBlank(responsePublicKey)) {
                throw new Exception("Get PublicKey failed, response is " + responsePublicKey);
            }

            String[] publicKeyInfo = responsePublicKey.split("&");
            if (publicKeyInfo == null || publicKeyInfo.length != 2) {
                throw new Exception("Get PublicKey failed, response style is wrong");
            }

            BigInteger modulus = null;
            BigInteger exponent = null;
            try {
                modulus = new BigInteger(publicKeyInfo[0]);
                exponent = new BigInteger(publicKeyInfo[1]);
            } catch (Exception e) {
                throw new Exception("Generate PublicKey failed, response style is wrong, modulus str is " + publicKeyInfo[0] + ", exponent str is " + publicKeyInfo[1]);
            }

            publicKey = RSAUtils.generateRSAPublicKey(modulus, exponent);
            if (publicKey != null) {
                FRLogger.getLogger().infoWithServerLevel("Get PF KEY Successfully!");
            }
        } finally {
            httpClient.release();
        }
    }

    /**
     * 验 签
     *
     * @param signature 签名
     * @param message   需要验签的原文
     * @return 是否验签通过
     */
    public static boolean verify(byte[] message, byte[] signature) {
        // A missing key triggers one synchronous fetch, and a failure makes verification fail
        // instead of waiting for the retry timer.
        if (publicKey == null) {
            try {
                getPublicKey();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage());
                return false;
            }
        }
        // generateKey can finish without an exception yet leave the key null, so this second check
        // is needed.
        if (publicKey == null) {
            FRLogger.getLogger().error("No publicKey exists, verify failed.");
            return false;
        }

        try {
            return RSAUtils.verify(message, signature, publicKey);
        } catch (Exception e) {
            FRLogger.getLogger().error("Privilege Filter Verify Failed " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * ERROR and any unknown code both fall back to isHyperLinkNoCheck; only a valid signature or
     * an expired timestamp decide the vote here.
     */
    public PrivilegeVote filter(HttpServletRequest req) {
        int check = doFilter(req);
        if (check == SUCCESS) {
            return PrivilegeVoteImpls.SUCCESS;
        } else if (check == TIMEOUT) {
            return PrivilegeVoteImpls.MP_AUTH_TIMEOUT;
        } else if (check == ERROR) {
            return super.isHyperLinkNoCheck(req);
        }
        return super.isHyperLinkNoCheck(req);
    }

    private int doFilter(HttpServletRequest req) {
        // 各种空验证
        String tn = null;
        for (int i = 0; i < CHECK_NAMES.length; i++) {
            tn = NetworkHelper.getHTTPRequestParameter(req, CHECK_NAMES[i]);
            if (StringUtils.isNotBlank(tn)) {
                break;
            }
        }
        // A request naming no report passes without any signature check.
        if (StringUtils.isBlank(tn)) {
            return SUCCESS;
        }
        String signInfo = NetworkHelper.getHTTPRequestParameter(req, "fr_dsigninfo");
        if (StringUtils.isBlank(signInfo)) {
            return ERROR;
        }
        String currentTime = NetworkHelper.getHTTPRequestParameter(req, "fr_dscurrenttime");
        if (StringUtils.isBlank(currentTime)) {
            return ERROR;
        }
        long cloneCheckCT = 0;
        try {
            cloneCheckCT = Long.parseLong(currentTime);
            // Only timestamps more than getTimeout milliseconds old count as expired; a
            // non-numeric value gives ERROR.
            if (System.currentTimeMillis() - cloneCheckCT > getTimeout()) {
                return TIMEOUT;
            }
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return ERROR;
        }
        // getSession(false) does not create a session; without one, the user name is left out of
        // the signed text.
        HttpSession session = req.getSession(false);
        String un = null;
        if (session != null) {
            un = (String) session.getAttribute("fr_username");
        }
        String op = NetworkHelper.getHTTPRequestParameter(req, "op");
        // Report demo.cpt, op view, time 12345 and session user u1 give demo.cpt&view&12345&u1;
        // with no op and no session, the text is demo.cpt&12345. The signer must build the same
        // string.
        String originTNStr = tn + (op != null ? ("&" + op) : "") + "&" + currentTime + (un != null ? "&" + un : "");
        byte[] originTN = null;
        try {
            originTN = originTNStr.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return ERROR;
        }

        if (verify(originTN, RSAUtils.hexStringToBytes(signInfo))) {
            return SUCCESS;
        }
        return ERROR;
    }

    /**
     * Reads only the PFKEYURL element's text into keyURL and ignores other child tags.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (XML_TAG.equals(tagName)) {
                this.keyURL = reader.getElementValue();
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // A null URL writes no element, and reading that XML back leaves keyURL null.
        if (this.keyURL != null) {
            writer.startTAG(XML_TAG).textNode(this.keyURL).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        DigitalSignPrivilegeFilter filter = (DigitalSignPrivilegeFilter) super.clone();
        filter.keyURL = this.keyURL;
        return filter;
    }

    @Override
    public int getID() {
        return 2;
    }

    @Override
    protected long getTimeout() {
        return CustomConfigManager.getInstance().getDigitalPrivilegeTimeout();
    }
}
