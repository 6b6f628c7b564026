package app.albums;

import app.login.PlaylistFragment2;

import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.BaseViewHolder;
import app.recycler.TouchCallback;
import app.recycler.TouchHelper;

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
            TouchHelper touchHelper = ((PlaylistFragment2) adapter.dragListener).itemTouchHelper;
            RecyclerView recyclerView = touchHelper.recyclerView;
            BaseViewHolder holder = viewHolder;
            // grid rows drag in all four directions, list rows drag up and down and swipe sideways;
            // the drag flags sit in the third byte
            if ((TouchCallback.convertToAbsoluteDirection(recyclerView.getLayoutManager() instanceof GridLayoutManager ? 983055 : 208947, recyclerView.getLayoutDirection())
                    & 0xff0000) == 0) {
                Log.e("ItemTouchHelper", "Start drag has been called but dragging is not enabled");
            } else if (holder.itemView.getParent() != touchHelper.recyclerView) {
                Log.e("ItemTouchHelper",
                        "Start drag has been called with a view holder which is not a child of the RecyclerView which is controlled by this ItemTouchHelper.");
            } else {
                VelocityTracker velocityTracker = touchHelper.velocityTracker;
                // Any tracker left from an earlier gesture is recycled before a fresh one is
                // taken. The offsets then restart at zero for this drag.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                }
                touchHelper.velocityTracker = VelocityTracker.obtain();
                touchHelper.dy = 0.0F;
                touchHelper.dx = 0.0F;
                touchHelper.select(holder, 2);
            }
        }
        // Returning true consumes every event, so the view's own touch handling, including its
        // click listener, does not run.
        return true;
    }
}
