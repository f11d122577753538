/*
 * Declares a type-level annotation, kept at runtime, that carries a directory, by default
 * "t/base", and a name.
 */
package com.ucweb.master.base.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DataFile {

    String dir() default "t/base";

    String name() default "";
}
