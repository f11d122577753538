/*
 * Runtime-retained marker annotation for methods; it has no members, so only its presence carries
 * meaning.
 */
package com.ucweb.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DoNotObfuscateM {
}
