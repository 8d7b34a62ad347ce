package com.pritaren.commonjar.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据库表主键字段，不要添加NotNull和Unique注解
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface Id {
	/**
	 * 设置列名, 方便作表关联时识别.
	 */
	String column() default "";
}
