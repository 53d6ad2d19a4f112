/*
 * Stand-in for the Hadi ORM (com.the9tcat.hadi), which no registry serves.
 * Marks a field as a column; without a name the field's own name is used.
 */
package com.the9tcat.hadi.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String name() default "";
    boolean primary() default false;
    boolean autoincrement() default false;
    String default_value() default "";
}
