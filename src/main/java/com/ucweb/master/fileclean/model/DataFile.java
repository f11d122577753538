/*
 * Runtime annotation on a type that names its persistent data file, with "t/fileclean" as the
 * default directory.
 */
package com.ucweb.master.fileclean.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface DataFile {
  String name() default "";
  String dir() default "t/fileclean";
}
