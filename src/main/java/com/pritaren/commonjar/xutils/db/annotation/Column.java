/*
 * Marks a field as an ordinary table column; the optional values give the column name and the text
 * of its DEFAULT constraint.
 */
package com.pritaren.commonjar.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据库表普通字段注解
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface Column {
	String column() default ""; // 数据库表中的字段名

	String defaultValue() default ""; // default约束
}
