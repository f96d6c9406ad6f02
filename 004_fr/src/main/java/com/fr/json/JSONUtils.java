/*
 * Static helpers that convert between JSON values and Java objects: objectDecode maps marker
 * objects to a Date or an attachment and JSON null to Primitive.NULL, jsonDecode parses one JSON
 * value of any kind, putRectangle writes bounds, and JSONArrayToList flattens nested arrays; they
 * share no state.
 */
package com.fr.json;

import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JSONUtils {
    /**
     * __time__ is checked before attach_id, so an object holding both becomes a Date; a wrongly
     * typed value, or neither key, returns the JSONObject unchanged.
     */
    public static Object objectDecode(Object value) throws JSONException {

        if (value instanceof JSONObject) {
            JSONObject jsonObject = ((JSONObject) value);
            if (jsonObject.has("__time__")) {
                Object timeObj = jsonObject.get("__time__");
                if (timeObj instanceof Long) {
                    value = new Date(((Long) timeObj));
                }
            } else if (jsonObject.has("attach_id")) {
                Object timeObj = jsonObject.get("attach_id");
                if (timeObj instanceof String) {
                    // The id string goes to StableUtils.invokeMethod with the class and method
                    // named here, and its result replaces the value.
                    value = StableUtils.invokeMethod("com.fr.cache.AttachmentSource", "getAttachment", new Class[]{String.class}, new Object[]{timeObj});
                }
            }
        } else if (JSONObject.NULL.equals(value)) {
            value = Primitive.NULL;
        }
        return value;
    }

    /**
     * 放入矩形信息.
     *
     * @param jsonObject JSON对象
     * @return 矩形信息 组装的 JSON 对象
     */
    public static JSONObject putRectangle(JSONObject jsonObject,
                                          double x,
                                          double y,
                                          double width,
                                          double height) throws JSONException {
        // A null target gets a fresh object, so callers can pass null to build a new rectangle.
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }

        return jsonObject.put("x", x).put("y", y).put("width", width).put("height", height);
    }

    /**
     * 利用JSON, 根据JSON字符串, 返回Java对象.
     *
     * @param jsonString JSON字符串
     * @return 创建Java对象
     */
    public static Object jsonDecode(String jsonString) throws JSONException {
        // Wrapping in brackets lets bare scalars parse: "12" becomes [12] and returns 12, an empty
        // string becomes [] and returns null, and "1,2" returns only 1.
        JSONArray array = new JSONArray("[" + jsonString + "]");
        if (array.length() == 0) {
            return null;
        } else {
            return array.get(0);
        }
    }

    /**
     * 讲json数组转化成对象list
     *
     * @param array array
     * @return json 拆分成list
     */
    public static List JSONArrayToList(JSONArray array) {
        if (array == null) return null;
        List<Object> list = new ArrayList<Object>();
        // Nested arrays are flattened depth-first, so [1,[2,[3]],4] gives [1,2,3,4]; an element
        // whose read throws JSONException is left out.
        for (int i = 0; i < array.length(); i++) {
            try {
                if (array.get(i) instanceof JSONArray) {
                    list.addAll(JSONArrayToList((JSONArray) array.get(i)));
                } else {
                    list.add(array.get(i));
                }
            } catch (JSONException e) {
                // 跳过无法读取的元素
            }
        }
        return list;
    }
}
