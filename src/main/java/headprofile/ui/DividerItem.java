package headprofile.ui;

/**
 * Marks the divider row that HeadProfileAdapter puts after the profiles.
 */
public final class DividerItem {
}
