package com.vmware.proxygen.ts;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method as REST/whatever service to be proxified as a TS Service method
 */
@Documented
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface TsService {
    // Defaults to the empty string when the annotation gives no value.
    String value() default "";
}
