/*
 * Runtime annotation for fields that gives a group name and a rank. Unset values fall back to a
 * default group name and to Integer.MAX_VALUE.
 */
package com.sap.jpaas.infrastructure.console.help.ordering;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Group {
    public static final String DEFAULT_GROUP = "zz_default_group";
    // This is the largest int value, so an ascending rank order places an unranked entry after
    // every explicitly ranked one.
    public static final int DEFAULT_RANK = Integer.MAX_VALUE;

    public String group() default DEFAULT_GROUP;

    public int rank() default DEFAULT_RANK;
}
