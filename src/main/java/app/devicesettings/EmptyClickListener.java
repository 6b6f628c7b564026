/*
 * A click listener that does nothing, so taps on the view it is set on have no effect.
 */
package app.devicesettings;

import android.view.View;

public final class EmptyClickListener implements View.OnClickListener {
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
    }
}
