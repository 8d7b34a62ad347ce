/*
 * Fills holder fields by reflection for the list adapters: create builds the holder and bind fills
 * it.
 */
package com.pritaren.commonjar.adapter;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 按字段名绑定 ViewHolder：holder 类中每个实例字段取 idClass（如 R.id.class）中同名 id 的控件；没有同名 id 的字段不动。
 */
final class HolderBinder {

	private HolderBinder() {
	}

	static <H> H bind(H holder, Class<?> holderClass, View view, Class<?> idClass) {
		for (Field field : holderClass.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
				continue;
			}
			try {
				int id = idClass.getField(field.getName()).getInt(null);
				field.setAccessible(true);
				// A field named tv_title gets findViewById(R.id.tv_title) when idClass is R.id; a
				// field whose type the view can't be assigned to throws IllegalArgumentException,
				// which is not caught.
				field.set(holder, view.findViewById(id));
			} catch (NoSuchFieldException e) {
				// 没有同名 id
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		return holder;
	}

	/** 用无参构造创建 holder 并绑定 */
	static Object create(Class<?> holderClass, View view, Class<?> idClass) {
		try {
			// A non-static inner holder class has no no-argument constructor, so this throws and
			// is rethrown unchecked.
			java.lang.reflect.Constructor<?> c = holderClass.getDeclaredConstructor();
			c.setAccessible(true);
			return bind(c.newInstance(), holderClass, view, idClass);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
