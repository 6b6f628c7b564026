package app.theme;

/**
 * Position matters: styleable indices read against attributeIds depend on each entry keeping its
 * place.
 */
public abstract class ThemeAttributes {
    // Attribute resource ids, in styleable order
    public static final int[] attributeIds = {16843071, 16843072, 2130968725, 2130968726, 2130968727, 2130968729, 2130968730,
            2130968731, 2130968897, 2130968898, 2130968900, 2130968901, 2130968903};
}
