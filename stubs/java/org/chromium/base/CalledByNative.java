// Stand-in for Chromium's org.chromium.base.CalledByNative annotation, which no served package provides:
// it marks the Java methods that the native library calls back.
package org.chromium.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Chromium's annotation also takes a String value naming the class; this one has no elements.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface CalledByNative {
}
