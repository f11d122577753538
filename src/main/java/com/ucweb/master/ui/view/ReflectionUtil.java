/*
 * Reads and writes a named field, and calls a named method, through reflection, calling
 * setAccessible first so non-public members can be reached. Lookup uses getDeclaredField and
 * getDeclaredMethod, so only members declared directly on cls are found, not inherited ones. Each
 * exception is caught and not rethrown. getFieldValue and invokeMethod then return null, which
 * callers cannot tell apart from a real null result.
 */
package com.ucweb.master.ui.view;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionUtil {
	
	private static final String TAG = ReflectionUtil.class.getName();

	public static Object getFieldValue(Class<?> cls, String fieldName, Object object) {
		Object val = null;
		try {
			Field field = cls.getDeclaredField(fieldName);
			field.setAccessible(true);
			// For a static field, object may be null.
			val = field.get(object);
		} catch (Exception e) {
			Log.getStackTraceString(e);
		}
		return val;
	}
	
	public static void setFieldValue(Class<?> cls, String fieldName, Object object, Object value) {
		try {
			Field field = cls.getDeclaredField(fieldName);
			field.setAccessible(true);
			field.set(object, value);
		} catch (Exception e) {
			Log.getStackTraceString(e);
		}
	}
	
	public static Object invokeMethod(Class<?> cls, String methodName, Class<?>[] parameterTypes, Object object, Object ... param) {
		try {
			Method method = cls.getDeclaredMethod(methodName, parameterTypes);
			method.setAccessible(true);
			return method.invoke(object, param);
		} catch (Exception e) {
			Log.getStackTraceString(e);
		}
		return null;
	}
}
