/*
 * Walks the target's class chain and sets annotated fields to the views found under root. It also
 * registers annotated methods as click listeners on the listed ids. It has to run after root's
 * views exist and before the fields are used.
 */
package com.pritaren.commonjar.xutils.view;

import android.view.View;

import com.pritaren.commonjar.xutils.view.annotation.ViewInject;
import com.pritaren.commonjar.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 注入器：把 root 中的控件按 @ViewInject 的 id 赋给 target 的字段，并把 @OnClick 方法设为这些 id 的点击监听。
 * 从 target 的类一直查到 Object，所以父类中的注解也生效。id 不在 root 中时跳过。
 */
public final class ViewUtils {

	private ViewUtils() {
	}

	public static void inject(final Object target, View root) {
		// Stops before Object. Subclasses are handled before their superclasses, so if a
		// superclass method also binds an id, its listener is set last and replaces the
		// subclass's.
		for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject vi = field.getAnnotation(ViewInject.class);
				if (vi == null) {
					continue;
				}
				// When the id is missing, the field keeps its current value rather than being set
				// to null.
				View view = root.findViewById(vi.value());
				if (view != null) {
					try {
						// Needed so that private fields can be set.
						field.setAccessible(true);
						field.set(target, view);
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}
			// Every annotated method gets one listener, shared by all of its ids.
			for (final Method method : c.getDeclaredMethods()) {
				OnClick oc = method.getAnnotation(OnClick.class);
				if (oc == null) {
					continue;
				}
				method.setAccessible(true);
				View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Only the clicked view is passed, so the method must take exactly one
							// View parameter; any other signature fails on click with an
							// IllegalArgumentException.
							method.invoke(target, v);
						} catch (InvocationTargetException e) {
							// Unwraps the method's own exception so that runtime exceptions and
							// errors reach the caller unchanged, while checked exceptions are
							// wrapped.
							Throwable cause = e.getCause();
							if (cause instanceof RuntimeException) throw (RuntimeException) cause;
							if (cause instanceof Error) throw (Error) cause;
							throw new RuntimeException(cause);
						} catch (IllegalAccessException e) {
							throw new RuntimeException(e);
						}
					}
				};
				for (int id : oc.value()) {
					View view = root.findViewById(id);
					if (view != null) {
						view.setOnClickListener(listener);
					}
				}
			}
		}
	}
}
