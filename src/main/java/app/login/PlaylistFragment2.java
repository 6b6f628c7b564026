package app.login;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.albums.SongListAdapter;
import app.playback.PlayQueue;
import app.playback.PlaybackManager;
import app.touch.BaseViewHolder;
import app.touch.GestureHandler;
import app.touch.ItemAnimationHolder;
import app.touch.ScrollListener;
import app.touch.SwipeAnimation;
import app.ui.ItemDecorator;
import app.util2.MiscUtils;
import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.utils.ItemSwipeCallback;

import java.util.ArrayList;

/**
 * Shows the play queue's tracks, with swipe handling attached through ItemAnimationHolder.
 */
public class PlaylistFragment2 extends Fragment {
    public RecyclerView recyclerView;
    public SongListAdapter playlistAdapter;
    public ItemAnimationHolder touchHelper;
    public ArrayList itemList;
    public RelativeLayout emptyView;
    public View progressView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fav_list, container, false);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(RecyclerView.VERTICAL));
        recyclerView.i(new ItemDecorator(this.h(), R.drawable.divider_style_queued));
        emptyView = rootView.findViewById(R.id.tv_hints_empty);
        progressView = rootView.findViewById(R.id.pb_loading);
        return rootView;
    }

    @Override
    public final void onAttach(Activity context) {
        super.onAttach(context);
    }

    @Override
    public final void J() {
        super.J();
    }

    @Override
    public final void w() {
        super.w();

        X();

        final PlayQueue playQueue = PlaybackManager.getInstance().playlist;
        if(playQueue != null) {
            // itemList is a field. When the playlist is null it keeps the list from an earlier w
            // call.
            itemList = playQueue.playQueue;
        }

        playlistAdapter = new SongListAdapter(h(), this);
        recyclerView.setAdapter(playlistAdapter);
        if(itemList != null && !itemList.isEmpty()) {
            final PlayQueue currentQueue = PlaybackManager.getInstance().playlist;
            if(currentQueue != null) {
                // The adapter gets the queue's own list object, so it sees later changes to that
                // list.
                playlistAdapter.tracks = currentQueue.playQueue;
            }
            playlistAdapter.d();
            emptyView.setVisibility(View.INVISIBLE);
            MiscUtils.showOrHideWithFade(true, recyclerView, progressView);
        } else {
            // For an empty queue only the hint changes. The list's shown state is never set on
            // this path.
            emptyView.setVisibility(View.VISIBLE);
        }

        final ItemSwipeCallback swipeCallback = new ItemSwipeCallback(playlistAdapter);
        // A new touchHelper is built on every w call.
        touchHelper = new ItemAnimationHolder(swipeCallback);

        // attach the swipe helper to the list, detaching it from a previous list first
        final RecyclerView target = recyclerView;
        final RecyclerView previous = touchHelper.recyclerView;
        // When the target is already attached nothing happens. This avoids adding the decoration
        // and listeners twice.
        if(previous != target) {
            final ScrollListener touchListener = touchHelper.itemTouchListener;
            if(previous != null) {
                // The teardown undoes each attach step below: decoration, touch listener, attach
                // listener, animations, velocity tracker and gesture handling.
                previous.e0(touchHelper);
                final RecyclerView attached = touchHelper.recyclerView;
                attached.z.remove(touchListener);
                if(attached.A == touchListener) {
                    attached.A = null;
                }
                final ArrayList attachListeners = touchHelper.recyclerView.L;
                if(attachListeners != null) {
                    attachListeners.remove(touchHelper);
                }
                final ArrayList animations = touchHelper.recoverAnimations;
                // Each pending animation is cancelled and its holder goes to clearView before the
                // list is emptied.
                for(int i = animations.size() - 1; i >= 0; i--) {
                    final SwipeAnimation animation = (SwipeAnimation) animations.get(0);
                    animation.animator.cancel();
                    final BaseViewHolder viewHolder = animation.viewHolder;
                    touchHelper.callback.clearView(viewHolder);
                }
                animations.clear();
                touchHelper.overdrawChild = null;
                final VelocityTracker velocityTracker = touchHelper.velocityTracker;
                if(velocityTracker != null) {
                    velocityTracker.recycle();
                    touchHelper.velocityTracker = null;
                }
                final GestureHandler gestureListener = touchHelper.gestureListener;
                if(gestureListener != null) {
                    // The old handler is told not to react to long presses before it is dropped.
                    gestureListener.reactToLongPress = false;
                    touchHelper.gestureListener = null;
                }
                if(touchHelper.gestureDetector != null) {
                    touchHelper.gestureDetector = null;
                }
            }
            touchHelper.recyclerView = target;
            if(target != null) {
                final Resources resources = target.getResources();
                // Swipe thresholds are re-read from the new list's resources.
                touchHelper.swipeEscapeVelocity = resources.getDimension(2131165576);
                touchHelper.maxSwipeVelocity = resources.getDimension(2131165575);
                ViewConfiguration.get(touchHelper.recyclerView.getContext()).getScaledTouchSlop();
                touchHelper.recyclerView.i(touchHelper);
                touchHelper.recyclerView.z.add(touchListener);
                final RecyclerView attached = touchHelper.recyclerView;
                // L is created on first use.
                if(attached.L == null) {
                    attached.L = new ArrayList<>();
                }
                attached.L.add(touchHelper);
                touchHelper.gestureListener = new GestureHandler(touchHelper);
                // The detector is bound to the new list's context and to the new handler.
                touchHelper.gestureDetector = new GestureDetector(touchHelper.recyclerView.getContext(), touchHelper.gestureListener);
            }
        }
    }
}
