package com.pritaren.commonjar.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 外键字段
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface Foreign {

	/**
	 * 外键对应的列名
	 */
	String column() default "";

	/**
	 * 外键关联对应的表名
	 */
	String foreign();
}
