/*
 * Runtime class annotation naming a bean's table, read reflectively by the DAO base for insert,
 * delete and query.
 */
package com.elretor.jkty.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>标注实体类对应的表名</p>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TableName {
	public String value();
}
