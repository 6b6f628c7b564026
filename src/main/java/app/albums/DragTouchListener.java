package app.albums;

import app.login.PlaylistFragment2;

import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.ItemTouchHelper;

/**
 * Starts dragging a CollectionViewHolder row on touch down, without waiting for a long press. The
 * drag goes through the touch helper owned by the adapter's drag listener.
 */
public final class DragTouchListener implements View.OnTouchListener
{
    public final CollectionViewHolder viewHolder;
    public final SongListAdapter adapter;

    public DragTouchListener(SongListAdapter adapter0, CollectionViewHolder viewHolder0) {
        adapter = adapter0;
        viewHolder = viewHolder0;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // start dragging the row as soon as it is pressed (ACTION_DOWN)
        if ((motionEvent.getAction() & 0xff) == 0) {
            // adapter.dragListener must be a PlaylistFragment2, or this cast throws.
            ItemTouchHelper touchHelper = ((PlaylistFragment2) adapter.source).touchHelper;
            // startDrag needs drag flags from the callback and a row of the helper's list.
            touchHelper.startDrag(viewHolder);
        }
        // Returning true consumes every event, so the view's own touch handling, including its
        // click listener, does not run.
        return true;
    }
}
