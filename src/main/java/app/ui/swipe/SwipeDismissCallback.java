/*
 * Drives a horizontal swipe-to-dismiss gesture through a ViewDragHelper. Capture records the
 * pointer and the start position. Each move is clamped to the allowed side and fades the view. On
 * release the view either settles back to startLeft or is flung a full width away, and the
 * dismissal is then reported. Settling runs frame by frame through SettleRunnable, which reads
 * this callback's dragHelper and listener. dragHelper must be set before any release, since
 * onViewReleased calls it without a null check.
 */
package app.ui.swipe;

import android.view.View;
import android.view.ViewParent;

import androidx.customview.widget.ViewDragHelper;

import com.google.android.material.behavior.SwipeDismissBehavior;

/**
 * Material's swipe-to-dismiss drag callback. SwipeDismissBehavior keeps its own settings private,
 * so the callback holds the same settings (set through the same names): the swipe direction, the
 * alpha fade distances, the dismiss listener and the drag helper it drives.
 */
public final class SwipeDismissCallback extends ViewDragHelper.Callback {
   public int swipeDirection = SwipeDismissBehavior.SWIPE_DIRECTION_ANY;
   public float alphaStartSwipeDistance = 0.0F;
   public float alphaEndSwipeDistance = 0.5F;
   public SwipeDismissBehavior.OnDismissListener listener;
   public ViewDragHelper dragHelper;

   public int startLeft;
   public final SwipeDismissBehavior behavior;
   /**
    * A value of -1 means no pointer holds the view. It is set on capture and cleared on release.
    */
   public int activePointerId;


   public SwipeDismissCallback(SwipeDismissBehavior behavior) {
      this.behavior = behavior;
      this.activePointerId = -1;
   }

   @Override
   public final int clampViewPositionHorizontal(View view, int left, int dx) {
      int rtl;
      // Layout direction 1 is View.LAYOUT_DIRECTION_RTL, which mirrors which side counts as the
      // end.
      if(view.getLayoutDirection() == 1) {
         rtl = 1;
      } else {
         rtl = 0;
      }

      int direction = this.swipeDirection;
      int minLeft;
      int maxLeft;
      // Direction 0 allows motion toward the end side, 1 toward the start side, and any other
      // value both sides. For example, with LTR, direction 0, startLeft 0 and width 300, left -50
      // clamps to 0 and 400 clamps to 300.
      if(direction == 0) {
         if(rtl != 0) {
            minLeft = this.startLeft - view.getWidth();
            maxLeft = this.startLeft;
         } else {
            minLeft = this.startLeft;
            maxLeft = view.getWidth() + minLeft;
         }
      } else if(direction == 1) {
         if(rtl != 0) {
            minLeft = this.startLeft;
            maxLeft = view.getWidth() + minLeft;
         } else {
            minLeft = this.startLeft - view.getWidth();
            maxLeft = this.startLeft;
         }
      } else {
         minLeft = this.startLeft - view.getWidth();
         maxLeft = view.getWidth() + this.startLeft;
      }

      return Math.min(Math.max(minLeft, left), maxLeft);
   }

   @Override
   public final int clampViewPositionVertical(View view, int top, int dy) {
      // Returning the current top keeps the drag strictly horizontal.
      return view.getTop();
   }

   @Override
   public final int getViewHorizontalDragRange(View view) {
      return view.getWidth();
   }

   @Override
   public final void onViewCaptured(View view, int pointerId) {
      this.activePointerId = pointerId;
      // Every later offset, fade and target is measured from this left edge.
      this.startLeft = view.getLeft();
      ViewParent parent = view.getParent();
      if(parent != null) {
         // Stops a scrolling parent from taking over the gesture mid-drag.
         parent.requestDisallowInterceptTouchEvent(true);
      }

   }

   @Override
   public final void onViewDragStateChanged(int state) {
      // A snackbar's listener pauses its timeout while dragged or settling (1, 2) and restores
      // it when idle (0).
      SwipeDismissBehavior.OnDismissListener callback = this.listener;
      if(callback != null) {
         callback.onDragStateChanged(state);
      }

   }

   @Override
   public final void onViewPositionChanged(View view, int left, int top, int dx, int dy) {
      float width = (float)view.getWidth();
      SwipeDismissBehavior behavior = this.behavior;
      float alphaStart = width * this.alphaStartSwipeDistance;
      float alphaEnd = (float)view.getWidth() * this.alphaEndSwipeDistance;
      // Fade example: width 400 with the default fractions 0 and 0.5 gives alphaStart 0 and
      // alphaEnd 200, so a 100px drag leaves alpha at 1 - 100/200 = 0.5.
      float distance = (float)Math.abs(left - this.startLeft);
      if(distance <= alphaStart) {
         view.setAlpha(1.0F);
      } else if(distance >= alphaEnd) {
         view.setAlpha(0.0F);
      } else {
         view.setAlpha(Math.min(Math.max(0.0F, 1.0F - (distance - alphaStart) / (alphaEnd - alphaStart)), 1.0F));
      }

   }

   @Override
   public final void onViewReleased(View view, float xVelocity, float yVelocity) {
      this.activePointerId = -1;
      int width = view.getWidth();
      SwipeDismissBehavior behavior = this.behavior;
      boolean dismiss = false;
      int targetLeft;
      decide: {
         if(xVelocity != 0.0F) {
            boolean rtl;
            if(view.getLayoutDirection() == 1) {
               rtl = true;
            } else {
               rtl = false;
            }

            int direction = this.swipeDirection;
            // a fling only dismisses when it goes the way the swipe direction allows
            if(direction != 2 && (direction == 0 ? rtl ? !(xVelocity < 0.0F) : !(xVelocity > 0.0F)
                  : direction != 1 || (rtl ? !(xVelocity > 0.0F) : !(xVelocity < 0.0F)))) {
               targetLeft = this.startLeft;
               break decide;
            }
         } else {
            // Without a fling, dismissal needs a drag of at least half the width, rounded. Width
            // 301 gives 151, so an offset of 150 snaps back.
            int offset = view.getLeft() - this.startLeft;
            if(Math.abs(offset) < Math.round((float)view.getWidth() * 0.5F)) {
               targetLeft = this.startLeft;
               break decide;
            }
         }

         // A leftward fling always exits to the left. Otherwise the exit side follows the current
         // position, so a release at or right of startLeft exits to the right.
         if(!(xVelocity < 0.0F)) {
            int left = view.getLeft();
            int start = this.startLeft;
            if(left >= start) {
               targetLeft = start + width;
            } else {
               targetLeft = this.startLeft - width;
            }
         } else {
            targetLeft = this.startLeft - width;
         }

         dismiss = true;
      }

      // settleCapturedViewAt returns true while motion remains, so the dismissal is reported after
      // the animation ends. False means the view is already in place, and the dismissal is
      // reported at once.
      if(this.dragHelper.settleCapturedViewAt(targetLeft, view.getTop())) {
         SettleRunnable settleRunnable = new SettleRunnable(view, dismiss);
         view.postOnAnimation(settleRunnable);
         return;
      }

      if(dismiss) {
         SwipeDismissBehavior.OnDismissListener callback = this.listener;
         if(callback != null) {
            callback.onDismiss(view);
         }
      }
   }

   /**
    * While a pointer is active, only that pointer may capture, and behavior.canSwipeDismissView(view) must also
    * return true.
    */
   @Override
   public final boolean tryCaptureView(View view, int pointerId) {
      int currentPointerId = this.activePointerId;
      boolean canCapture = true;
      if(currentPointerId != -1) {
         boolean samePointer;
         if(currentPointerId == pointerId) {
            samePointer = true;
         } else {
            samePointer = false;
         }

         if(!samePointer) {
            return false;
         }
      }

      if(!this.behavior.canSwipeDismissView(view)) {
         canCapture = false;
      }

      return canCapture;
   }

   /** Keeps settling the released view each animation frame; a dismissed view is reported once it stops. */
   final class SettleRunnable implements Runnable {
      private final View view;
      private final boolean dismiss;

      SettleRunnable(View view, boolean dismiss) {
         this.view = view;
         this.dismiss = dismiss;
      }

      @Override
      public void run() {
         // The outer dragHelper and listener are read on every frame, so changes to them apply to
         // a settle already under way.
         if(dragHelper.continueSettling(true)) {
            view.postOnAnimation(this);
         } else if(dismiss && listener != null) {
            listener.onDismiss(view);
         }
      }
   }
}
