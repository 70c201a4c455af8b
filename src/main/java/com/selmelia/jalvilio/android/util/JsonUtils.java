/*
 * Provides key-tolerant getters for org.json objects and converts between a flat String map and
 * JSON text. When the key is absent, each getter returns a default: an empty string, 0, false,
 * null, or a caller-supplied value. Otherwise it delegates to the strict org.json getter, which
 * can still throw JSONException when the stored value has the wrong type.
 */
package com.selmelia.jalvilio.android.util;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public abstract class JsonUtils {

	/**
	 * Removes the key after reading it, so later passes over the object no longer see it. An
	 * absent key returns "" and leaves the object unchanged.
	 */
	public static String getStringAndRemove(JSONObject jsonObject, String name) throws JSONException {

		String temp = "";
		if (jsonObject.has(name)) {
			temp = jsonObject.getString(name);
			jsonObject.remove(name);
		}
		return temp;
	}

	/**
	 * Returns a Long boxed from a primitive, so the result is never null; an absent key gives 0.
	 */
	public static Long getLongAndRemove(JSONObject jsonObject, String name) throws JSONException {

		long temp = 0l;
		if (jsonObject.has(name)) {
			temp = jsonObject.getLong(name);
			jsonObject.remove(name);
		}
		return temp;
	}

	public static String getString(JSONObject jsonObject, String name) throws JSONException {
		String temp = "";
		if (jsonObject.has(name)) {
			temp = jsonObject.getString(name);
		}
		return temp;
	}

	public static String getString(JSONObject jsonObject, String name, String defaultValue) throws JSONException {

		String temp = defaultValue;
		if (jsonObject.has(name)) {
			temp = jsonObject.getString(name);
		}
		return temp;
	}

	public static int getInt(JSONObject jsonObject, String name) throws JSONException {

		int temp = 0;
		if (jsonObject.has(name)) {
			temp = jsonObject.getInt(name);
		}
		return temp;
	}

	public static int getInt(JSONObject jsonObject, String name, int defaultVaule) throws JSONException {

		int temp = defaultVaule;
		if (jsonObject.has(name)) {
			temp = jsonObject.getInt(name);
		}
		return temp;
	}

	public static boolean getBoolean(JSONObject jsonObject, String name) throws JSONException {

		boolean temp = false;
		if (jsonObject.has(name)) {
			temp = jsonObject.getBoolean(name);
		}
		return temp;
	}

	public static boolean getBoolean(JSONObject jsonObject, String name, boolean defaultVaule) throws JSONException {

		boolean temp = defaultVaule;
		if (jsonObject.has(name)) {
			temp = jsonObject.getBoolean(name);
		}
		return temp;
	}

	public static double getDouble(JSONObject jsonObject, String name) throws JSONException {

		double temp = 0;
		if (jsonObject.has(name)) {
			temp = jsonObject.getDouble(name);
		}
		return temp;
	}

	public static long getLong(JSONObject jsonObject, String name) throws JSONException {

		long temp = 0;
		if (jsonObject.has(name)) {
			temp = jsonObject.getLong(name);
		}
		return temp;
	}

	public static JSONObject getJSONObject(JSONObject jsonObject, String name) throws JSONException {

		JSONObject temp = null;
		if (jsonObject.has(name)) {
			temp = jsonObject.getJSONObject(name);
		}
		return temp;
	}

	public static JSONArray getJSONArray(JSONObject jsonObject, String name) throws JSONException {

		JSONArray temp = null;
		if (jsonObject.has(name)) {
			temp = jsonObject.getJSONArray(name);
		}
		return temp;
	}

	/**
	 * Writes each entry as a string-valued key. For a null or empty map the stringer is never
	 * opened, and its untouched state is what gets returned.
	 */
	public static String getJsonStringByMap(Map<String, String> map) {
		JSONStringer jsonStringer = new JSONStringer();
		if (null != map && map.size() > 0) {
			try {
				jsonStringer = jsonStringer.object();
				for (String key : map.keySet()) {
					jsonStringer.key(key).value(map.get(key));
				}
				jsonStringer = jsonStringer.endObject();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonStringer.toString();
	}
	
	/**
	 * Each top-level value is read through getString, so numbers and booleans come back as their
	 * text form. Empty input or a parse failure returns an empty map. A failure during iteration
	 * keeps the entries already read.
	 */
	public static Map<String, String> getMapByJsonString(String jsonString) {
		Map<String, String> map = new HashMap<String, String>();
		if(!Validators.isEmpty(jsonString)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				if(null != jsonObject) {
					Iterator<String> iterator = jsonObject.keys();
					while(iterator.hasNext()) {
						String key = iterator.next();
						String value = JsonUtils.getString(jsonObject, key);
						map.put(key, value);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}
}
