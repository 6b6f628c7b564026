package app.meta;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Runtime retention keeps the label readable through reflection at run time.
 */
@Retention(value = RetentionPolicy.RUNTIME)

/**
 * Runtime annotation carrying a label value.
 */
public @interface Label {

    /**
     * The label.
     * @return String
     */
    String value();
}
