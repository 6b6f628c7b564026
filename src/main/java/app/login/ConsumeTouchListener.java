/*
 * Touch listener that reports every event as handled: each branch of the kind switch returns true,
 * so the view it is set on never passes the touch on to its own touch handling.
 */
package app.login;

import android.view.MotionEvent;
import android.view.View;

public final class ConsumeTouchListener implements View.OnTouchListener{

   public final int kind;
   
   public ConsumeTouchListener(final int kind) {
       this.kind = kind;
   }
   
   @Override
   public final boolean onTouch(final View view, final MotionEvent event) {
      switch(kind) {
      case 0:
          return true;
      case 1:
          return true;
      default:
          return true;
      }
   }
}
