/*
 * Stand-in for the Hadi ORM (com.the9tcat.hadi), which no registry serves.
 * Marks a class as a table of the app's SQLite database.
 */
package com.the9tcat.hadi.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    String name();
}
