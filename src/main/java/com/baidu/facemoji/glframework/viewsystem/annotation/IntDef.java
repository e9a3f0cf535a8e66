/*
 * A marker annotation with no elements, placed on other annotations and kept in class files but
 * not at runtime.
 */
package com.baidu.facemoji.glframework.viewsystem.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.ANNOTATION_TYPE)
public @interface IntDef {
}
