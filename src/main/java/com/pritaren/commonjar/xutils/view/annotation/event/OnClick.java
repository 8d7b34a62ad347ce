/*
 * Marks a method as the click handler of every view whose id is listed. Runtime retention lets
 * ViewUtils find it by reflection, and one method can serve several ids.
 */
package com.pritaren.commonjar.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 点击事件注入：被注解的方法形如 void name(View v)，绑定到 value 中每个 id 的控件
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {
	int[] value();
}
