package com.fennolor.apps.superxfiplayer.utils;

import app.albums.CollectionViewHolder;
import app.albums.SongListAdapter;
import app.holders.SwipeableViewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fennolor.apps.superxfiplayer.R;

public final class ItemSwipeCallback extends y0.q_2 {
    public final SongListAdapter adapter;

    public ItemSwipeCallback(SongListAdapter adapter) {
        this.a = -1;
        this.adapter = adapter;
    }

    /**
     * Undoes what e applied: restores the saved elevation, clears the tag, and resets translation
     * and alpha.
     */
    public void d(y0.e0_2 viewHolder) {

        View view = viewHolder.a;
        Object originalElevation = view.getTag(R.id.item_touch_helper_previous_elevation);
        if (originalElevation instanceof Float) {
            O.I_2.s(view, (Float) originalElevation);
        }
        view.setTag(R.id.item_touch_helper_previous_elevation, null);
        view.setTranslationX(0);
        view.setTranslationY(0);

        // Reset alpha
        viewHolder.a.setAlpha(1f);

        if (viewHolder instanceof SwipeableViewHolder) {
            // The cast assumes every SwipeableViewHolder here is a CollectionViewHolder. Any other
            // subtype throws ClassCastException.
            final CollectionViewHolder holder = (CollectionViewHolder) viewHolder;
            holder.a.setPressed(false);
            holder.actionIcon.setPressed(false);
        }
    }

    public void e(RecyclerView rV, y0.e0_2 viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // We want to draw elements with an alpha based on their dX
        if (actionState == 1) { // swipe: left or right
            // Alpha falls linearly with swipe distance. With width 400 and dX -100 it is 0.75, and
            // at a full-width swipe it is 0.
            float alpha = 1f - (Math.abs(dX) / viewHolder.a.getWidth());
            viewHolder.a.setAlpha(alpha);
            viewHolder.a.setTranslationX(dX);
        } else { // drag: up or down
            View view = viewHolder.a;
            // Elevation is raised once per drag. The tag acts as the flag and holds the value that
            // d restores.
            if (isCurrentlyActive && view.getTag(R.id.item_touch_helper_previous_elevation) == null) {
                Float originalElevation = O.I_2.i(view);
                float newElevation = 0f;
                int childCount = rV.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View otherView = rV.getChildAt(i);
                    if (otherView != view) {
                        float otherElevation = O.I_2.i(otherView);
                        if (otherElevation > newElevation) {
                            newElevation = otherElevation;
                        }
                    }
                }
                // One above the highest other child, so the dragged row draws on top of them.
                O.I_2.s(view, newElevation + 1f);
                view.setTag(R.id.item_touch_helper_previous_elevation, originalElevation);
            }
            view.setTranslationX(dX);
            view.setTranslationY(dY);
        }
    }
}
