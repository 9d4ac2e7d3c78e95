package com.mivarex.pay.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Helpers that turn parameter maps into JSON or URL query strings for requests.
 */
public class RequestUtils {
	
    /**
     * 使用现有的Map对象构造JSon参数
     * @param paramsMap 需要被构造成json的map
     * @return json字符串
     */
    public static String buildJsonParam(Map<String, Object> paramsMap) {
        return buildJsonParam(paramsMap, false);
    }

    /**
     * 使用现有的Map对象构造JSON参数
     * @param paramsMap 需要被构造成json的map
     * @param isEncode 是否需要urlencode
     * @return json字符串
     */
    public static String buildJsonParam(Map<String, Object> paramsMap, boolean isEncode) {
        JSONObject jsonParam = new JSONObject();
        // Keys are taken in the map's own iteration order. Null values are skipped, so those keys
        // never appear in the JSON.
        List<String> keys = new ArrayList<String>(paramsMap.keySet());
        for (int i = 0; i < keys.size(); ++i) {
            String key = keys.get(i);
            Object value = paramsMap.get(key);
            try {
                // 注意，我们只对字符串进行URLEncode，非字符串，比如出现Integer类型，则直接进行存储
                if (isEncode && (value instanceof String)) {
                    jsonParam.put(key, URLEncoder.encode(((String)value), "UTF-8"));
                } else {
                    if(value != null) {
                        jsonParam.put(key, value);
                    }
                }
            } catch (Exception e) {
                // A failure here drops only this key. The remaining entries are still written.
                e.printStackTrace();
            }
        }

        return jsonParam.toString();
    }

    /**
     * 构建Url形式的GET请求参数,如:key1=valueA&key2=valueB
     * @param paramsMap 参数map
     * @return 拼接后的参数字符串
     */
    public static String buildUrlParam(Map<String, String> paramsMap) {
        List<String> keys = new ArrayList<String>(paramsMap.keySet());
        StringBuilder sb = new StringBuilder();
        // The loop stops one short so "&" goes only between pairs. The last pair is appended after
        // it. An empty map gives "". For example, {a=1, b="x y"} gives
        // "a=1&b=x+y", because URLEncoder encodes a space as "+".
        if (keys.isEmpty()) return "";
        for (int i = 0; i < keys.size()-1; ++i) {
            String key = keys.get(i);
            sb.append(buildKeyValue(key, paramsMap.get(key), true));
            sb.append("&");

        }
        String key = keys.get(keys.size()-1);
        sb.append(buildKeyValue(key, paramsMap.get(key), true));
        return sb.toString();
    }

    /**
     * 拼接键值对
     * @param key 键
     * @param value 值
     * @param isEncode 是否需要urlencode
     * @return key=value形式的字符串
     */
    private static String buildKeyValue(String key, String value, boolean isEncode) {
        StringBuilder sb = new StringBuilder();
        sb.append(key);
        sb.append("=");
        if (isEncode) {
            try {
                sb.append(URLEncoder.encode(value,"UTF-8"));
            } catch (UnsupportedEncodingException e) {
                sb.append(value);
            }
        } else {
            sb.append(value);
        }

        return sb.toString();
    }
}
