/*
 * Keeps one shared instance per class. getInstance looks in the strong map, then in the weak map
 * filled by registerWeak, and otherwise builds the object through its no-argument constructor,
 * even a private one, and keeps it strongly. The static initializer attaches an observer that
 * empties both maps when the app reports state 6.
 */
package com.ucweb.base.instance;

import com.ucweb.base.Preconditions;
import com.ucweb.base.app.App;
import com.ucweb.base.app.StateObserver;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.HashMap;

public final class InstanceCache {
	static final HashMap<Class<?>, Object> instances = new HashMap<>();
	
	static final HashMap<Class<?>, WeakReference<Object>> weakInstances = new HashMap<>();
	
	/**
	 * 注册一个弱引用的单例，相同类型的弱引用单例在任意时刻只能注册一个。
	 * 当前弱引用单例失去其他引用时，ＧＣ会将之回收。
	 *  
	 * 开发者应当手工的注销实例 （调用 removeWeak#）。
	 */
	public static <T> T registerWeak(T instance) {
		// Keyed by the runtime class, so a subclass instance is found only through that subclass;
		// registering another instance of the same class replaces the first.
		weakInstances.put(instance.getClass(), new WeakReference<>(instance));
		return instance;
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T getInstance(Class<T> type) {
		if (type == null) {
			return null;
		}
		
		Object instance = null;
		if ((instance = instances.get(type)) == null) {
			/* 创建新的实例，不做 CAS 处理。 */
			final WeakReference<Object> reference = weakInstances.get(type);
			if (reference != null) {
				instance = reference.get();
				Preconditions.assertThat(instance != null, "");
			}
			
			if (instance == null) {
				try {
					final Constructor<T> constructor = type.getDeclaredConstructor();
					constructor.setAccessible(true);
					instance = constructor.newInstance();
					instances.put(type, instance);
				}
				catch (Throwable tr) { Preconditions.rethrow(tr); }
			}
		}
		return (T)instance;
	}
	
	/** 删除待清理的弱引用单例 */
	public static void removeWeak(Object instance) {
		final Class<? extends Object> type = instance.getClass();
		final WeakReference<Object> reference = weakInstances.get(type);
		// Removes the entry only while it still holds this same object, so an older instance
		// cannot drop a newer registration.
		if (reference != null && reference.get() == instance) {
			weakInstances.remove(type);
		}
	}
	
	/*
	 * 应用状态变为 6 时删除全部实例。
	 */
	private static final StateObserver listener = new StateObserver() {
		@Override public final void onStateChanged(final int state) {
			if (state == 6) {
				instances.clear();
				weakInstances.clear();
			}
		}
	};
	static {
		App.instance.getStateDispatcher().addObserver(listener);
	}
}
