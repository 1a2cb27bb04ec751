/*
 * Runtime field annotation whose value names the table column that the reflection-based DAO reads
 * and writes for that field.
 */
package com.elretor.jkty.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>标注字段，value 表示table中对应的column的名字</p>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Coloumn {
	public String value();
}
