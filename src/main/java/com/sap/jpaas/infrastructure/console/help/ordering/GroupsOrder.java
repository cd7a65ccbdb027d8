/*
 * Runtime annotation for types that holds an ordered array of group names; value has no default,
 * so every use must supply it.
 */
package com.sap.jpaas.infrastructure.console.help.ordering;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface GroupsOrder {
    String[] value();
}
