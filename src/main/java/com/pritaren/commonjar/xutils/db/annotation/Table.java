/*
 * Marks an entity class with its table name and an optional SQL statement to run once the table
 * has been created.
 */
package com.pritaren.commonjar.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 限定数据库表
 *
 * @param name
 *            数据库表名称，实体对象必须标识该注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface Table {
	String name() default "";

	String execAfterTableCreated() default ""; // 创建表完成后，需要执行的SQL语句.
}
