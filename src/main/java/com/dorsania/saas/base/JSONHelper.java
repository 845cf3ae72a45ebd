/*
 * Turns entities into JSON text and back by reflection over each class's own declared fields, with
 * the field name as the key. On the way out, Strings go in as they are, Maps become JSON objects,
 * nulls are left out, and any other value is recursed into as a nested entity. A List at the top
 * becomes an array of such objects. On the way in, the field's declared type picks String, a Map
 * of strings or a nested entity built through its no-argument constructor.
 */
package com.dorsania.saas.base;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Description 实体与JSON互转：字段名为键，字符串原样，Map为JSON对象，其它实体嵌套
 * 
 * 
 */
public class JSONHelper {

	/**
	 * Description 实体转JSON对象，列表转JSON数组
	 * 
	 * @param object
	 * @return
	 */
	public static String toJSON(Object object) {
		try {
			if (object instanceof List) {
				JSONArray array = new JSONArray();
				for (Object item : (List<?>) object) {
					array.put(toJSONObject(item));
				}
				return array.toString();
			}
			return toJSONObject(object).toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Any reflection or JSON failure, and a null entity or null list item, ends here as
			// null rather than as an exception.
			return null;
		}
	}

	private static JSONObject toJSONObject(Object object) throws JSONException, IllegalAccessException {
		JSONObject json = new JSONObject();
		for (Field field : object.getClass().getDeclaredFields()) {
			field.setAccessible(true);
			Object value = field.get(object);
			if (value instanceof Map) {
				value = new JSONObject((Map<?, ?>) value);
			} else if (value != null && !(value instanceof String)) {
				value = toJSONObject(value);
			}
			// org.json removes the key when put is given null, so null fields never appear in the
			// output.
			json.put(field.getName(), value);
		}
		return json;
	}

	/**
	 * Description JSON对象转实体
	 * 
	 * @param text
	 * @param clazz
	 * @return
	 * @throws JSONException
	 */
	public static <T> T parseObject(String text, Class<T> clazz) throws JSONException {
		return parseObject(new JSONObject(text), clazz);
	}

	private static <T> T parseObject(JSONObject json, Class<T> clazz) throws JSONException {
		try {
			T object = clazz.getDeclaredConstructor().newInstance();
			for (Field field : clazz.getDeclaredFields()) {
				String name = field.getName();
				// isNull is true both for a missing key and for JSON null, so such fields keep
				// whatever the constructor gave them.
				if (json.isNull(name)) {
					continue;
				}
				field.setAccessible(true);
				if (field.getType() == String.class) {
					field.set(object, json.getString(name));
				} else if (field.getType() == Map.class) {
					JSONObject value = json.getJSONObject(name);
					Map<String, String> map = new HashMap<String, String>();
					Iterator<String> keys = value.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						// getString gives numbers and booleans as their text, so every map value
						// is read as a String.
						map.put(key, value.getString(key));
					}
					field.set(object, map);
				} else {
					field.set(object, parseObject(json.getJSONObject(name), field.getType()));
				}
			}
			return object;
		} catch (ReflectiveOperationException e) {
			// Reflection failures, such as a class without a usable no-argument constructor,
			// surface as JSONException carrying the cause's text.
			throw new JSONException(e.toString());
		}
	}
}
