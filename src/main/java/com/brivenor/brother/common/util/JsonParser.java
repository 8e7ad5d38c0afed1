package com.brivenor.brother.common.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    /**
     * Empty or null content gives an empty map. Every value is read as a string: a JSON object or
     * array is parsed again as a nested map or list, and any other value is trimmed. Keys are
     * trimmed, so keys differing only by outer spaces overwrite each other.
     */
    public static HashMap parseMap(String content) throws JSONException {
        HashMap resultMap = new HashMap();
        if (TextUtils.isEmpty(content)) {
            return resultMap;
        }
        JSONObject object = new JSONObject(content);
        Iterator<String> ite = object.keys();
        while (ite.hasNext()) {
            String key = ite.next();
            String value = object.getString(key);
            if (object.get(key) instanceof JSONObject) {
                resultMap.put(key.trim(), parseMap(value));
            } else if (object.get(key) instanceof JSONArray) {
                resultMap.put(key.trim(), parseList(value));
            } else {
                resultMap.put(key.trim(), value.trim());
            }
        }
        return resultMap;
    }

    /**
     * Only object elements are kept; strings, numbers and nested arrays are dropped.
     */
    public static ArrayList parseList(String content) throws JSONException {
        ArrayList resultList = new ArrayList();
        JSONArray jsonArray = new JSONArray(content);
        for (int index = 0, i = jsonArray.length(); index < i; index++) {
            String value = jsonArray.get(index) + "";
            if (jsonArray.get(index) instanceof JSONObject) {
                resultList.add(parseMap(value));
            }
        }
        return resultList;
    }

}
