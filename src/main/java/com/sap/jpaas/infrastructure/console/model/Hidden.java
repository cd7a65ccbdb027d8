/*
 * Runtime annotation on types that CommandModel reads to hide a command class; hidden defaults to
 * true, so a bare @Hidden hides the class.
 */
package com.sap.jpaas.infrastructure.console.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Hidden {
    public boolean hidden() default true;
}
