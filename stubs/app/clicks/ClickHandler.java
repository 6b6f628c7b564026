// Stands in for a library-internal click handler used by DispatchRunnable case 27 (no project code builds that kind).
package app.clicks;

import android.view.View;

public interface ClickHandler {
    void handle(ClickEvent event, View view, boolean delayed);
}
