/*
 * Casts param to JSONObject and reads the value under name: getInt, getLong or getString for those
 * parameter types, plain get for any other type. A param that is not a JSONObject throws
 * ClassCastException.
 */
package com.evdevel.json;

import atg.taglib.json.util.JSONException;
import atg.taglib.json.util.JSONObject;

import java.lang.reflect.Type;

/**
 * 取出 json 参数中 name 的值，转为方法参数的类型
 */
public class JsonCovert {

	public static Object covert(Type type, Object param, String name) throws JSONException {
		JSONObject json = (JSONObject) param;
		if (type == int.class || type == Integer.class) {
			return json.getInt(name);
		}
		if (type == long.class || type == Long.class) {
			return json.getLong(name);
		}
		if (type == String.class) {
			return json.getString(name);
		}
		return json.get(name);
	}
}
