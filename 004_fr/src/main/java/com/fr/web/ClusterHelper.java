/*
 * Decides whether a servlet request belongs to another cluster node and, if so, proxies it there
 * over HTTP and copies the answer back into the local response. CheckClusterDispatch picks a
 * target service name from request parameters or the caller's argument. It calls doRedirect only
 * when that name is a configured service other than this node. doRedirect rebuilds the parameters,
 * turns request headers into JSON through initHeaderJson, builds the client with initClient
 * against the URL from getDefaultUrl, and copies response headers through setHeader before
 * streaming the body. The added __redirect_from parameter marks forwarded requests so the
 * receiving node serves them itself.
 */
package com.fr.web;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.file.ClusterConfigManager;
import com.fr.file.ClusterService;
import com.fr.general.ComparatorUtils;
import com.fr.general.http.HttpClient;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.cluster.ClusterManager;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ClusterHelper {

    /**
     * 判断当前要执行的servlet是否在集群环境要重定向到另外节点上执行
     */
    public static boolean CheckClusterDispatch(HttpServletRequest request, HttpServletResponse response,String servletName,String _clusterRedirect) throws IOException {
        // This runs first, before the forwarded-request check, so it happens on every call,
        // including calls that end up served locally.
        ClusterManager.getInstance().initClusterServiceConfig(request);
        // A request that already carries __redirect_from was sent by doRedirect on another node,
        // so it is served here; this stops two nodes forwarding to each other without end.
        if (WebUtils.getHTTPRequestParameter(request, "__redirect_from") != null) {
            //来自转发的直接返回false，不再转发
            return false;
        }
        String cluster_redirect = WebUtils.getHTTPRequestParameter(request, "cluster_redirect");
        String serverID = WebUtils.getHTTPRequestParameter(request, "serverID");
        // The target name comes from the first source present, in this order: the cluster_redirect
        // parameter as is, then the _clusterRedirect argument, then the serverID parameter, and
        // for attachment servlets the id parameter. Each of the last three is cut at the first
        // underscore; for example serverID "node1_42" gives "node1".
        String reportletName = null;
        if (cluster_redirect != null)
            reportletName = cluster_redirect;
        else if (_clusterRedirect != null) {
            String[] arr = _clusterRedirect.split("_");
            // The length check matters: a value made only of underscores, such as "__", splits to
            // an empty array and leaves the name null, while "_x" gives an empty name.
            if (arr.length > 0)
                reportletName = arr[0];
        } else if (serverID != null) {
            String[] arr = serverID.split("_");
            if (arr.length > 0)
                reportletName = arr[0];
        } else if (isAttach(servletName)) {
            String id = WebUtils.getHTTPRequestParameter(request, "id");
            if (id != null) {
                String[] arr = id.split("_");
                if (arr.length > 0)
                    reportletName = arr[0];
            }

        }
        ClusterService self = ClusterManager.getInstance().getSelfService();
        if (reportletName != null) {
            // A name equal to this node's own service name means the request is already in the
            // right place.
            if (self != null && ComparatorUtils.equals(self.getServiceName(), reportletName))
                return false;
            ClusterService cs = ClusterConfigManager.getInstance().getService(reportletName);
            // An unknown name also falls through to local handling; true tells the caller the
            // forward has already written the response, so the caller must not touch it again.
            if (cs != null) {
                doRedirect(request, response, cs, self);
                return true;
            }
        }
        return false;
    }

    /**
     * Attachment servlets are recognised by prefix, so any name starting with fr_attach or attach
     * matches.
     */
    private static boolean isAttach(String servletName) {
        return servletName != null && (servletName.startsWith("fr_attach") || servletName.startsWith("attach"));
    }


    /**
     * 集群模式下，如果当前执行的servlet不在当前节点上，跳转到该执行的节点上，和dispacher差不多
     */
    public static void doRedirect(HttpServletRequest request, HttpServletResponse response, ClusterService cs, ClusterService self) throws IOException {
        HashMap params = new HashMap();
        // gzip=false is put before the request's own parameters, so a gzip value sent by the
        // client replaces it. __redirect_from is put last, so it always holds this node's name, or
        // "unknown" when there is no own service.
        params.put("gzip", "false");
        for (Enumeration names = request.getParameterNames(); names.hasMoreElements(); ) {
            String paramName = (String) names.nextElement();
            params.put(paramName, WebUtils.getHTTPRequestParameter(request, paramName));
        }
        params.put("__redirect_from", self == null ? "unknown" : self.getServiceName());

        JSONObject header = initHeaderJson(request);

        // The first request goes without the POST flag; on a 505 reply it is rebuilt with the POST
        // flag and sent once more. Any other non-200 code, or a failed retry, is only logged, and
        // the remote answer is still relayed.
        HttpClient httpClient = initClient(false,header,cs,params,request);//首先用GET方式请求
        int respCode = httpClient.getResponseCode();
        if (respCode != HttpURLConnection.HTTP_OK) {
            if(respCode == HttpURLConnection.HTTP_VERSION){
                //返回505时使用post再试一遍
                httpClient = initClient(true,header,cs,params,request);
                respCode = httpClient.getResponseCode();
            }
            if(respCode != HttpURLConnection.HTTP_OK)
                FRContext.getLogger().error("Cluster Redirect Method failed: " + respCode);
        }
        // Remote headers are copied even for error replies, and before the body, since headers
        // must be set before the output stream is written.
        for (Map.Entry entry : httpClient.getAllHeader().entrySet()) {
            setHeader((String) entry.getKey(), (List) entry.getValue(), response);
        }
        try {
            // release runs in the finally block, also on the early return when there is no body.
            InputStream inputStream = httpClient.getResponseStream();
            if (inputStream == null)
                return;
            // The server charset is set on the response, then the remote bytes are copied through
            // unchanged.
            String serverEncoding = ConfigManager.getProviderInstance().getServerCharset();
            response.setCharacterEncoding(serverEncoding);

            Utils.copyBinaryTo(inputStream, response.getOutputStream());
        } finally {
            httpClient.release();
        }
    }

    /**
     * A body saved in the __inputstream__ request attribute is sent as content, with a __CHARSET__
     * of GBK added to params; without one the client is switched to GET. Because params is the
     * caller's map, the entry added here is still present on the 505 retry.
     */
    private static HttpClient initClient(boolean post, JSONObject header, ClusterService cs, HashMap<String, String> params, HttpServletRequest request){
        HttpClient httpClient = new HttpClient(getDefaultUrl(cs), params, post);
        byte[] inputContent = (byte[])request.getAttribute("__inputstream__");
        if(inputContent != null){
            params.put("__CHARSET__","GBK");
            httpClient.setContent(inputContent);
        }else{
            httpClient.asGet();
        }

        httpClient.setHeader(header.toString());
        httpClient.setCharSet("GBK");
        return httpClient;
    }

    /**
     * transfer-encoding and content-length are dropped because the body is re-streamed here and
     * the container sets its own framing. With several values, the first replaces any existing
     * value and the rest are added, so every value survives.
     */
    private static void setHeader(String name, List<String> values, HttpServletResponse response) {
        if (name == null || values == null)
            return;
        if (name.equalsIgnoreCase("transfer-encoding") || name.equalsIgnoreCase("content-length"))
            return;
        for (int i = 0, len = values.size(); i < len; i++) {
            if (i == 0)
                response.setHeader(name, values.get(i));
            else
                response.addHeader(name, values.get(i));
        }

    }

    private static String getDefaultUrl(ClusterService cs) {
        return "http://" + cs.getIp() + ":" + cs.getPort() + "/" + cs.getWebAppName() + "/" + ConfigManager.getProviderInstance().getServletMapping();
    }

    /**
     * Returns true for the headers that must not be forwarded, compared without case: host, refer
     * and content-length.
     */
    private static boolean validHeaderName(String headerName){
        return headerName.equalsIgnoreCase("host") ||
                headerName.equalsIgnoreCase("refer") ||
                headerName.equalsIgnoreCase("content-length");
    }

    /**
     * Header values go into a JSON object keyed by header name. getHeader yields only the first
     * value of a repeated header, and a put that fails is logged and that header is left out.
     */
    private static JSONObject initHeaderJson(HttpServletRequest request){
        JSONObject jsonObject = new JSONObject();
        for(Enumeration<String> enumeration = request.getHeaderNames();enumeration.hasMoreElements();){
            String headerName = enumeration.nextElement();
            // 跳过host、refer、content-length，不转发这些header
            if(validHeaderName(headerName)){
                continue;
            }
            try{
                jsonObject.put(headerName, request.getHeader(headerName));
            }catch (JSONException e){
                FRContext.getLogger().error(e.getMessage());
            }
        }
        return jsonObject;
    }
}
