/*
 * Converts an org.json tree into plain Java collections by recursion. Each object becomes a
 * HashMap, each array becomes an ArrayList, and any other value is stored exactly as get returns
 * it. For example, {"a":[1,{"b":2}]} becomes a -> [1, {b=2}].
 */
package org.cocos2dx.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	public static void JsonObject2HashMap(JSONObject json,
			HashMap<String, Object> map) {
		Iterator<?> keys = json.keys();
		while (keys.hasNext()) {
			try {
				String key = (String) keys.next();
				if (json.get(key) instanceof JSONObject) {
					HashMap<String, Object> value = new HashMap<String, Object>();
					// The empty map is inserted first and then filled by the recursive call, so
					// the caller's map already holds the nested reference.
					map.put(key, value);
					JsonObject2HashMap((JSONObject) json.get(key), value);
				} else if (json.get(key) instanceof JSONArray) {
					ArrayList<Object> value = new ArrayList<Object>();
					map.put(key, value);
					JsonArray2List((JSONArray) json.get(key), value);
				} else {
					map.put(key, json.get(key));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	public static void JsonArray2List(JSONArray array, ArrayList<Object> list) {
		for (int i = 0; i < array.length(); ++i) {
			try {
				if (array.get(i) instanceof JSONObject) {
					HashMap<String, Object> value = new HashMap<String, Object>();
					list.add(value);
					JsonObject2HashMap((JSONObject) array.get(i), value);
				} else if (array.get(i) instanceof JSONArray) {
					ArrayList<Object> value = new ArrayList<Object>();
					list.add(value);
					JsonArray2List((JSONArray) array.get(i), value);
				} else {
					// A JSON null is added as JSONObject.NULL, not as a Java null.
					list.add(array.get(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
