/*
 * Marks a field to receive the view with the given id. Runtime retention lets ViewUtils find it by
 * reflection.
 */
package com.pritaren.commonjar.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段注入：value 为控件 id
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	int value();
}
