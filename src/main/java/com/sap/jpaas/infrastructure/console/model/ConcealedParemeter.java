package com.sap.jpaas.infrastructure.console.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation indicates the configuration parameter should be treated as concealed.
 *
 */

@Retention(RetentionPolicy.RUNTIME)   
@Target(value={ElementType.FIELD})    
public @interface ConcealedParemeter {
}
