/*
 * Method annotation, kept at runtime so reflection can read it, whose netType selects the network
 * type a method receives; the default is AUTO.
 */
package com.nj.baijiayun.basic.network;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

//使用@Target（ElementType.METHOD）指定注解作用目标为方法
@Target(ElementType.METHOD)

@Retention(RetentionPolicy.RUNTIME)
public @interface NetSubscribe {

    NetType netType() default NetType.AUTO;

}
