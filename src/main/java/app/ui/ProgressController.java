/*
 * Callbacks from a progress control; beginDrag is sent when a slide seek bar drag begins.
 */
package app.ui;

public interface ProgressController {
    void beginDrag();

    void dismiss();

    void flush();

    void refresh();

    void release();

    void setProgress(float f);
}
