package com.fr.base;

import com.fr.general.IOUtils;
import com.fr.js.JavaScript;
import com.fr.js.NameJavaScript;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.Constants;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;

import java.io.File;

/**
 * Static helpers of the server: JSON text, class-path resources, border widths, hyperlinks and
 * the licence file.
 */
public class BaseUtils {

    private BaseUtils() {
    }

    /**
     * Reads JSON text: an object gives a JSONObject, an array a JSONArray, and a string, number
     * or boolean its Java value.
     *
     * @return the value, null for blank text or JSON null
     */
    public static Object jsonDecode(String text) throws JSONException {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        // Wrapping the text in brackets lets the array parser read a bare number, string or
        // boolean too. For example, "12" is parsed as [12], giving 12.
        Object value = new JSONArray("[" + text + "]").get(0);
        // JSON null becomes Java null, so callers need only one null check.
        return JSONObject.NULL.equals(value) ? null : value;
    }

    /**
     * @return the JSON text of the value; maps, collections and arrays become objects and arrays
     */
    public static String jsonEncode(Object value) {
        // Putting the value in an array and cutting off the outer brackets gives the JSON of a
        // bare value too. For example, "ab" becomes ["ab"], then "ab" with its quotes.
        String array = new JSONArray().put(value).toString();
        return array.substring(1, array.length() - 1);
    }

    /**
     * @param path class-path resource, e.g. "/com/fr/web/jquery.js"
     * @return its text, empty when there is no such resource
     */
    public static String readResourceAsString(String path) {
        String text = IOUtils.readResourceAsString(path);
        return text == null ? "" : text;
    }

    /**
     * @param lineStyle a border line style, one of Constants.LINE_*
     * @return the width of the line in pixels
     */
    public static int getBorderWidth(int lineStyle) {
        switch (lineStyle) {
            case Constants.LINE_NONE:
                return 0;
            case Constants.LINE_MEDIUM:
            case Constants.LINE_MEDIUM_DASH:
            case Constants.LINE_MEDIUM_DASH_DOT:
            case Constants.LINE_MEDIUM_DASH_DOT_DOT:
                return 2;
            case Constants.LINE_THICK:
            case Constants.LINE_DOUBLE:
            case Constants.LINE_DOUBLE_DOT:
                return 3;
            case Constants.LINE_LARGE:
                return 4;
            default:
                // LINE_THIN and any style not listed here are one pixel wide.
                return 1;
        }
    }

    /**
     * Writes the hyperlinks of a group for the client: a JSON array holding, for each link with a
     * script, the script's JSON config with the link's name.
     */
    public static String writeJSLinkContent(NameJavaScriptGroup group, Repository repository) throws JSONException {
        JSONArray links = new JSONArray();
        if (group != null) {
            for (int i = 0; i < group.size(); i++) {
                NameJavaScript link = group.getNameHyperlink(i);
                // Null links and links without a script are skipped, so the array can be shorter
                // than the group.
                JavaScript script = link == null ? null : link.getJavaScript();
                if (script == null) {
                    continue;
                }
                JSONObject config = script.createJSONObject(repository);
                // The name is put after the script's own keys, so it replaces any "name" the
                // script config already holds.
                config.put("name", link.getName());
                links.put(config);
            }
        }
        return links.toString();
    }

    /**
     * @return whether the resources folder of the current environment holds a licence file
     * (a file ending with ".lic")
     */
    public static boolean checkLicExist() {
        Env env = FRContext.getCurrentEnv();
        if (env == null) {
            return false;
        }
        // listFiles gives null when the folder is missing or can't be read; that counts as having
        // no licence file.
        File[] files = new File(env.getPath(), Env.RESOURCES).listFiles();
        if (files == null) {
            return false;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(".lic")) {
                return true;
            }
        }
        return false;
    }
}
