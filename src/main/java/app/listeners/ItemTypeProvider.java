package app.listeners;

import android.view.View;

/**
 * Receives a click on one row of a list, with the row's adapter position.
 */
public interface ItemTypeProvider {
    void onItemClick(View view, int position);
}
