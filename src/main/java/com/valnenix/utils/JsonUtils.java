/*
 * Turns org.json trees into plain HashMap and ArrayList values, recursing through convert for
 * nested objects and arrays. BaseXListView uses parseJsonArray to turn each page's rows into maps.
 */
package com.valnenix.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * JSON 转换为 Map / List（嵌套的对象与数组同样转换，其余的值转为文本，null 为 "null"）
 */
public class JsonUtils {

	public static Map parseJson(JSONObject json) {
		Map map = new HashMap();
		Iterator keys = json.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			// opt never throws here since the key came from keys(); a JSON null becomes the text
			// "null".
			map.put(key, convert(json.opt(key)));
		}
		return map;
	}

	public static List parseJsonArray(JSONArray array) throws JSONException {
		List list = new ArrayList();
		for (int i = 0; i < array.length(); i++) {
			// Uses get, which may throw JSONException, while nested arrays in convert use opt.
			list.add(convert(array.get(i)));
		}
		return list;
	}

	private static Object convert(Object value) {
		if (value instanceof JSONObject) {
			return parseJson((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List list = new ArrayList();
			for (int i = 0; i < array.length(); i++) {
				list.add(convert(array.opt(i)));
			}
			return list;
		}
		// Numbers and booleans become text, e.g. 12.5 gives "12.5" and true gives "true".
		return String.valueOf(value);
	}
}
