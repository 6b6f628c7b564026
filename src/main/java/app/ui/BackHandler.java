package app.ui;

/**
 * Gets the back press of a BaseActivity first (the search view, the login screen). True means the
 * press was consumed and the activity's own back handling does not run.
 */
public interface BackHandler {
    boolean handleBackPressed();
}
