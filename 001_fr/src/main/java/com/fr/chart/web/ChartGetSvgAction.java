/*
 * Serves a map outline by name: the decoded mapName is resolved to an SVG file in the default map
 * folder, falling back to the custom map folder. The parsed map is written back either as SVG text
 * or, for mobile devices, as JSON holding a PNG image and the region paths. When a lookup step
 * fails, the request ends with no body written.
 */
package com.fr.chart.web;

import com.fr.base.Base64;
import com.fr.base.FRContext;
import com.fr.chart.base.ColorSelect4Shape;
import com.fr.chart.base.MapSvgAttr;
import com.fr.chart.base.MapSvgXMLHelper;
import com.fr.chart.chartglyph.MapPlotGlyph;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.web.Device;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.JPanel;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class ChartGetSvgAction  extends ActionNoSessionCMD {


    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String cmd) throws Exception {

        // cjkDecode undoes the client-side encoding of non-ASCII map names before the name becomes
        // part of a file path.
        String mapName = CodeUtils.cjkDecode(WebUtils.getHTTPRequestParameter(req, "mapName"));
        String filePath = StableUtils.pathJoin(
                FRContext.getCurrentEnv().getPath(),
                MapSvgXMLHelper.relativeDefaultMapPath(),
                (mapName + ".svg")
        );

        File ref_svg_file = new File(filePath);
        // Rejects a name that resolves outside the default folder, such as one containing "../";
        // in that case the custom folder is not tried either.
        if (!isInsideFolder(ref_svg_file, StableUtils.pathJoin(
                FRContext.getCurrentEnv().getPath(),
                MapSvgXMLHelper.relativeDefaultMapPath()))) {
            return;
        }
        // The custom folder is searched only when the default folder has no file with this name,
        // so a default map shadows a custom map of the same name.
        if (!ref_svg_file.exists()) {
            filePath = StableUtils.pathJoin(
                    FRContext.getCurrentEnv().getPath(),
                    MapSvgXMLHelper.relativeCustomMapPath(),
                    (mapName + ".svg")
            );

            ref_svg_file = new File(filePath);
            if (!isInsideFolder(ref_svg_file, StableUtils.pathJoin(
                    FRContext.getCurrentEnv().getPath(),
                    MapSvgXMLHelper.relativeCustomMapPath()))) {
                return;
            }
            if(!ref_svg_file.exists()){
                return;
            }

        }

        // A file that cannot be read as a map gives null and an empty response.
        MapSvgAttr mapSvgAttr = MapSvgXMLHelper.getInstance().readSvgMapAttr(ref_svg_file);
        if(mapSvgAttr == null){
            return;
        }

        Device device = WebUtils.getDevice(req);
        if (device.isMobile()) {
            dealMobile(req, res, mapName, mapSvgAttr, device);
            return;
        }

        // Desktop path: an identity Transformer serialises the SVG DOM unchanged; configuration
        // and transform errors are logged, and the writer is still closed.
        PrintWriter writer = WebUtils.createPrintWriter(res);
        DOMSource source = new DOMSource(mapSvgAttr.getSvgDocument());
        StreamResult result = new StreamResult(writer);
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            try {
                transformer.transform(source, result);
            }catch (TransformerException e){
                FRContext.getLogger().error(e.getMessage());
            }
        }catch (TransformerConfigurationException e){
            FRContext.getLogger().error(e.getMessage());
        }
        writer.close();
        writer.flush();
    }

    // 移动端: 以JSON返回地图图片(png的base64)、尺寸以及各区域路径
    private void dealMobile(HttpServletRequest req, HttpServletResponse res, String mapName,
                            MapSvgAttr mapSvgAttr, Device device) throws Exception {
        JSONObject jo = new JSONObject();
        CodeUtils.cjkDecode(WebUtils.getHTTPRequestParameter(req, "storedID"));
        // Without a raster image there is nothing to send, so the response stays empty.
        if (mapSvgAttr.getMapImage() == null) {
            return;
        }
        Image image = mapSvgAttr.getMapImage();
        // The JPanel serves only as the ImageObserver; under the AWT contract a width or height
        // that is not yet known comes back as -1.
        int mapWidth = image.getWidth(new JPanel());
        int mapHeight = image.getHeight(new JPanel());
        ColorSelect4Shape shape = new ColorSelect4Shape();
        shape.makesureImage(image);

        JSONArray imgBoundArray = new JSONArray();
        JSONObject imgBound = new JSONObject();
        imgBound.put("mapName", mapName);
        imgBound.put("mapWidth", mapWidth);
        imgBound.put("mapHeight", mapHeight);
        imgBound.put("img", Base64.encode(image, "png"));
        imgBoundArray.put(imgBound);

        jo.put("mapName", mapName);
        jo.put("imageBounds", imgBoundArray);
        // Fixed version value sent with every mobile response.
        jo.put("versionid",  1);

        HashMap shapePathsMap = dealShapePaths(mapSvgAttr, shape);
        // MapPlotGlyph adds the region-name-to-path map to jo in a form chosen by the device.
        MapPlotGlyph.putPathMap2Json(device, mapSvgAttr, shapePathsMap, jo);

        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(jo);
        writer.flush();
        writer.close();

    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the prefix
     * test; getCanonicalPath can throw IOException, which propagates out of actionCMD.
     */
    private static boolean isInsideFolder(File file, String folderPath) throws IOException {
        String base = new File(folderPath).getCanonicalPath();
        // The trailing separator stops a sibling folder from passing the prefix test: base
        // "/env/map" becomes "/env/map/", so "/env/map2/a.svg" is rejected while "/env/map/a.svg"
        // passes.
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    private HashMap dealShapePaths(MapSvgAttr mapSvgAttr, ColorSelect4Shape shape){
        HashMap shapePathsMap = new HashMap();
        // Each key from the iterator is cast to String and copied, with its shape value, into a
        // raw HashMap.
        Iterator ite = mapSvgAttr.shapeValuesIterator();
        while(ite.hasNext()){
            String name = (String)ite.next();
            shapePathsMap.put(name, mapSvgAttr.getShapeValue(name));
        }
        return shapePathsMap;
    }


    public String getCMD() {
        return "map_getsvg";
    }
}
