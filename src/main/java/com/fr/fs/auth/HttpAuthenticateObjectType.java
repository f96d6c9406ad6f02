/*
 * Delegates the login check to an outside HTTP service whose URL is the type's one setting, kept
 * as the text of an "HttpUrl" child element.
 */
package com.fr.fs.auth;

import com.fr.general.http.HttpClient;
import com.fr.privilege.authentication.CommonAuthentication;
import com.fr.privilege.providers.AbstractAuthenticationProvider;
import com.fr.privilege.providers.DefaultHttpAuthProcessor;
import com.fr.stable.Constants;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.HttpAuthProcessor;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Map;

/**
 * An outside HTTP service vouches for logins: the user name and password are posted to its URL
 * (as fr_username and fr_password), and its answer ("false", or the user's roles separated by
 * commas) is applied by the HTTP authentication processor. The platform then only checks that
 * the user exists.
 */
public class HttpAuthenticateObjectType implements AuthenticateObjectType {

    private static final long serialVersionUID = 1L;

    private static final String URL_TAG = "HttpUrl";

    private String httpUrl;

    /**
     * @return the URL of the authentication service
     */
    public String getHttpUrl() {
        return httpUrl;
    }

    @Override
    public boolean authentication(CommonAuthentication auth) throws Exception {
        // A blank or missing URL fails the login without sending any request.
        if (StringUtils.isBlank(httpUrl)) {
            return false;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put(Constants.FR_USERNAME, auth.getUserName());
        params.put(Constants.FR_PASSWORD, auth.getPassWord());
        HttpClient client = new HttpClient(httpUrl, params, true);
        try {
            // Any status but 200 refuses the login, whatever the body says.
            if (client.getResponseCode() != 200) {
                return false;
            }
            String answer = client.getResponseText();
            // A null body refuses the login; otherwise the processor gets the trimmed text, so an
            // answer like " false\n" reaches it as "false".
            return answer != null && getProcessor().process(auth, answer.trim());
        } finally {
            // Released in finally so the connection is freed on every return and on an exception.
            client.release();
        }
    }

    private static HttpAuthProcessor getProcessor() {
        // A plugin's processor, found through the "ExtraClassManager" marked object, comes first;
        // with no manager or no processor the default one is used.
        ExtraClassManagerProvider ecm = StableFactory.getMarkedObject("ExtraClassManager", ExtraClassManagerProvider.class);
        HttpAuthProcessor processor = ecm == null ? null : ecm.getHttpAuthProcessor();
        return processor == null ? DefaultHttpAuthProcessor.getInstance() : processor;
    }

    @Override
    public boolean authenticationWithoutPassword() {
        // True because a login that passed the HTTP service skips the platform's password check.
        return true;
    }

    @Override
    public int markType() {
        return AbstractAuthenticationProvider.HTTP_TYPE;
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && URL_TAG.equals(reader.getTagName())) {
            httpUrl = reader.getElementValue();
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // A null or empty URL writes no element, so reading the file back leaves httpUrl null.
        if (StringUtils.isNotEmpty(httpUrl)) {
            writer.startTAG(URL_TAG).textNode(httpUrl).end();
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
