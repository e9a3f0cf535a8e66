/*
 * A marker annotation with no members, kept only in source code.
 */
package com.baidu.simeji.dialog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface DialogLevel {
}
