/*
 * Marks a virtual field filled by a related query rather than stored, linking a column of this
 * class to a column of the target class.
 */
package com.pritaren.commonjar.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标识一个虚列, 用于关联查询
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface Finder {
	String valueColumn(); // 关联的本类Id或本类中的其他属性(数据库列名)

	String targetColumn(); // 目标的列(目标属性必须被注解为Foreign, 且foreign为本类名)
}
