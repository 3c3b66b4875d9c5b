package com.tools.util;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Iterator;

/**
 * Maps a JSON object onto a bean: each key fills the bean's setter setKey(..) when it has one,
 * else its field of the same name. Keys the bean does not know are skipped. Values are converted
 * to the target type (String, int, long, double, float, boolean and their boxes).
 */
public class JsonUtils {

	/**
	 * Returns null when json is empty, is not a JSON object, or the bean cannot be created.
	 */
	public static <T> T parseObject(String json, Class<T> clazz) {
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(json);
			T bean = clazz.getDeclaredConstructor().newInstance();
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object value = object.isNull(key) ? null : object.get(key);
				if (!applySetter(bean, clazz, key, value)) {
					applyField(bean, clazz, key, value);
				}
			}
			return bean;
		} catch (Exception e) {
			Log2.e("JsonUtils parseObject: " + e);
			return null;
		}
	}

	private static boolean applySetter(Object bean, Class<?> clazz, String key, Object value) throws Exception {
		String name = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
		for (Method method : clazz.getMethods()) {
			if (method.getName().equals(name) && method.getParameterTypes().length == 1) {
				method.invoke(bean, convert(value, method.getParameterTypes()[0]));
				return true;
			}
		}
		return false;
	}

	private static void applyField(Object bean, Class<?> clazz, String key, Object value) throws Exception {
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(key);
				if (Modifier.isStatic(field.getModifiers())) {
					return;
				}
				field.setAccessible(true);
				field.set(bean, convert(value, field.getType()));
				return;
			} catch (NoSuchFieldException ignored) {
			}
		}
	}

	private static Object convert(Object value, Class<?> type) {
		if (type == String.class) {
			return value == null ? null : value.toString();
		}
		if (value == null) {
			if (!type.isPrimitive()) return null;
			if (type == boolean.class) return false;
			if (type == char.class) return '\0';
			value = 0;
		}
		String text = value.toString();
		if (type == int.class || type == Integer.class) {
			return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(text.trim());
		}
		if (type == long.class || type == Long.class) {
			return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(text.trim());
		}
		if (type == double.class || type == Double.class) {
			return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(text.trim());
		}
		if (type == float.class || type == Float.class) {
			return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(text.trim());
		}
		if (type == boolean.class || type == Boolean.class) {
			return value instanceof Boolean ? value : Boolean.parseBoolean(text.trim()) || "1".equals(text.trim());
		}
		if (type == short.class || type == Short.class) {
			return value instanceof Number ? ((Number) value).shortValue() : Short.parseShort(text.trim());
		}
		return value;
	}
}
