package com.fennolor.apps.superxfiplayer.utils;

import app.albums.CollectionViewHolder;
import app.albums.SongListAdapter;
import app.listeners.ItemTouchViewHolder;
import app.playback.PlayQueue;
import app.playback.PlaybackManager;

import android.view.View;

import android.graphics.Canvas;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.fennolor.apps.superxfiplayer.R;

public final class ItemSwipeCallback extends ItemTouchHelper.Callback {
    public final SongListAdapter adapter;

    public ItemSwipeCallback(SongListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Undoes what e applied: restores the saved elevation, clears the tag, and resets translation
     * and alpha.
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        View view = viewHolder.itemView;
        Object originalElevation = view.getTag(R.id.item_touch_helper_previous_elevation);
        if (originalElevation instanceof Float) {
            ViewCompat.setElevation(view, (Float) originalElevation);
        }
        view.setTag(R.id.item_touch_helper_previous_elevation, null);
        view.setTranslationX(0);
        view.setTranslationY(0);

        // Reset alpha
        viewHolder.itemView.setAlpha(1f);

        if (viewHolder instanceof ItemTouchViewHolder) {
            // The cast assumes every ItemTouchViewHolder here is a CollectionViewHolder. Any other
            // subtype throws ClassCastException.
            final CollectionViewHolder holder = (CollectionViewHolder) viewHolder;
            holder.itemView.setPressed(false);
            holder.actionIcon.setPressed(false);
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView rV, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // We want to draw elements with an alpha based on their dX
        if (actionState == 1) { // swipe: left or right
            // Alpha falls linearly with swipe distance. With width 400 and dX -100 it is 0.75, and
            // at a full-width swipe it is 0.
            float alpha = 1f - (Math.abs(dX) / viewHolder.itemView.getWidth());
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else { // drag: up or down
            View view = viewHolder.itemView;
            // Elevation is raised once per drag. The tag acts as the flag and holds the value that
            // d restores.
            if (isCurrentlyActive && view.getTag(R.id.item_touch_helper_previous_elevation) == null) {
                Float originalElevation = ViewCompat.getElevation(view);
                float newElevation = 0f;
                int childCount = rV.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View otherView = rV.getChildAt(i);
                    if (otherView != view) {
                        float otherElevation = ViewCompat.getElevation(otherView);
                        if (otherElevation > newElevation) {
                            newElevation = otherElevation;
                        }
                    }
                }
                // One above the highest other child, so the dragged row draws on top of them.
                ViewCompat.setElevation(view, newElevation + 1f);
                view.setTag(R.id.item_touch_helper_previous_elevation, originalElevation);
            }
            view.setTranslationX(dX);
            view.setTranslationY(dY);
        }
    }

    /**
     * Rows are swiped away to either side and dragged up or down by their handle.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    /**
     * The dragged row's entry moves to the target's place in the queue (the adapter's list); the
     * current position follows the song that plays.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition(), to = target.getAdapterPosition();
        PlayQueue queue = PlaybackManager.getInstance().playlist;
        Object playing = queue.getCurrentTrack();
        adapter.items.add(to, adapter.items.remove(from));
        adapter.notifyItemMoved(from, to);
        queue.setCurrentPosition(adapter.items.indexOf(playing));
        queue.common.savePlayQueue(queue.playQueue);
        return true;
    }

    /**
     * The swiped row leaves the adapter's list (the queue), and the adapter is told of the one-item
     * removal at the same position; a row above the song that plays, or its own, moves the current
     * position up (from the first row to the last), so Next plays the song below the removed row.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        adapter.items.remove(position);
        adapter.notifyItemRemoved(position);
        PlayQueue queue = PlaybackManager.getInstance().playlist;
        int size = queue.playQueue.size();
        if (position <= queue.currentPosition && size > 0) queue.setCurrentPosition((queue.currentPosition - 1 + size) % size);
        queue.common.savePlayQueue(queue.playQueue);
    }
}
