/*
 * Binds a class to a data file name and directory, kept at runtime so reflection can read it; dir
 * defaults to "t/model".
 */
package com.ucweb.master.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * DataFile annotation: bind the data file.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface DataFile {
    String name() default "";
    String dir() default "t/model";
}
