/*
 * Wraps Java reflection for constructors, methods and fields, making each member accessible so
 * private ones can be used. Parameter types are taken from the runtime classes of the arguments
 * through paramTypes. newInstance, getMethod, invoke and invokeMethod pass errors to
 * Preconditions.rethrow, while getField, getFieldValue and newInstanceByName return null instead.
 */
package com.ucweb.base.platform;

import com.ucweb.base.Preconditions;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * @see java.lang.ClassLoader
 * @see java.lang.reflect.AccessibleObject
 * @see java.lang.reflect.Constructor
 * @see java.lang.reflect.Method
 * @see java.lang.reflect.Field
 * @see java.lang.reflect.Proxy
 * @see java.lang.reflect.Array
 * @see java.lang.reflect.InvocationHandler
 */
public final class Reflect {

	/* construct */
	public static <T> T newInstance(Class<T> clazz, Object... params) {
		// Types come from the arguments, so arguments must be non-null and a boxed value is looked
		// up as its primitive: newInstance(X.class, 5) looks for X(int).
		return newInstanceWith(clazz, paramTypes(params), params);
	}
	
	private static <T> T newInstanceWith(Class<T> clazz, Class<?>[] signatures, Object... params) {
		T result = null;
		try {
			// getDeclaredConstructor sees only constructors declared by this class, private ones
			// included; a null signature array counts as no parameters.
			final Constructor<T> cons = clazz.getDeclaredConstructor(signatures);
			cons.setAccessible(true);
			result = cons.newInstance(params);
		} catch (Throwable cause) { Preconditions.rethrow(cause); }
		return result;
	}
	
	/* method */
	public static Method getMethod(Class<?> clazz, String methodName, Class<?>... types) {
		Method result = null;
		try {
			result = clazz.getDeclaredMethod(methodName, types);
			result.setAccessible(true);
		} catch (Throwable cause) { Preconditions.rethrow(cause); }
		return result;
	}
	
	/* field */
	public static Field getField(Class<?> clazz, String fieldName) {
		Field result = null;
		try {
			// Only fields declared on this exact class are found, not inherited ones; any failure
			// gives null.
			result = clazz.getDeclaredField(fieldName);
			result.setAccessible(true);
		} catch (Throwable tr) { /* empty */ }
		return result;
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T getFieldValue(Object instance, String... fieldNames) {
		T result = null;
		Preconditions.assertThat(instance != null && fieldNames.length > 0, "");
		try {
			final Class<?> clazz = instance.getClass();
			// Names are tried in order and the first field found wins; its value is returned even
			// if it is null, and later names are ignored.
			for (final String fieldName : fieldNames) {
				final Field field = getField(clazz, fieldName);
				if (field != null) {
					result = (T)field.get(instance);
					break;
				}
			}
		} catch (Throwable tr) { }
		return result;
	}
	
	public static Object invokeMethod(Object instance, String methodName, Object... params) {
		return invokeDeclared(instance, instance.getClass(), 
			methodName, paramTypes(params), params);
	}
	
	public static Object invoke(Object instance, Method method, Object... params) {
		Object result = null;
		try {
			result = method.invoke(instance, params);
		}
		catch (Throwable e) { Preconditions.rethrow(e); }
		return result;
	}
	
	private static Object invokeDeclared(Object instance, Class<?> clazz, 
			String methodName, Class<?>[] signatures, Object... params) 
	{
		Object result = null;
		try {
			final Method method = clazz.getDeclaredMethod(methodName, signatures);
			method.setAccessible(true);
			result = method.invoke(instance, params);
		} 
		catch (Throwable tr) { Preconditions.rethrow(tr); }
		return result;
	}
	
	/* construct by name */
	public static Object newInstanceByName(String name, Object... params) {
		Object instance = null;
		try {
			// getConstructor looks up only a public constructor without parameters; any exception
			// makes the result null.
			final Constructor<?> cons = Class.forName(name).getConstructor();
			cons.setAccessible(true);
			instance = cons.newInstance(params);
		} catch (Exception e) { /*empty*/ }
		return instance;
	}
	
	private static Class<?>[] paramTypes(Object... params) {
		Class<?>[] result = null;
		if (params != null && params.length > 0) {
			result = new Class<?>[params.length];
			for (int i = 0; i < params.length; ++i) {
				Class<?> clazz = params[i].getClass();
				// Wrapper classes map to primitives, so methods that take Integer or Boolean
				// parameters are not matched. Other classes, String for instance, are used as they
				// are and must match the declared type exactly, not a supertype.
				if (clazz.equals(Boolean.class)) {
					clazz = boolean.class;
				} else if (clazz.equals(Integer.class)) {
					clazz = int.class;
				} else if (clazz.equals(Float.class)) {
					clazz = float.class;
				} else if (clazz.equals(Double.class)) {
					clazz = double.class;
				} else if (clazz.equals(Short.class)) {
					clazz = short.class;
				} else if (clazz.equals(Long.class)) {
					clazz = long.class;
				} else if (clazz.equals(Byte.class)) {
					clazz = byte.class;
				} else if (clazz.equals(Character.class)) {
					clazz = char.class;
				}
				result[i] = clazz;
			}
		}
		return result;
	}
}
