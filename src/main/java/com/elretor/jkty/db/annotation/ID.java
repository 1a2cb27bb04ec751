package com.elretor.jkty.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>如果某个字段有ID注解那么在向表中插入数据时候，
 * 并不会将该字段插入到表中，而是让系统自动生成唯一id值
 * 数据表主键标列</p>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ID {
	
}
