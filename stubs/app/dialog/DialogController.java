// Stands in for a library-internal dialog controller R8 merged into DispatchRunnable case 13, DialogActionListener type 3 and ViewClickDispatcher mode 4 (no project code builds those kinds).
package app.dialog;

import android.app.Dialog;
import android.view.View;

public class DialogController {
    public Dialog dialog;
    public FragmentState savedState;

    public View buildContentView(boolean initial) {
        return null;
    }

    public void restoreState(FragmentState state) {
    }

    public void refresh() {
    }

    public void onActionClick() {
    }
}
