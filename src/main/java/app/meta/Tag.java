package app.meta;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Runtime retention keeps the tag readable through reflection while the app runs.
 */
@Retention(value = RetentionPolicy.RUNTIME)

/**
 * Runtime annotation carrying a tag value, empty by default.
 */
public @interface Tag {
    /**
     * The empty default lets the annotation be written with no argument.
     */
    String value() default "";
}
