/*
 * Re-sends a retrofit call when run. A retrofit Call can be executed only once, so the stored call
 * is cloned and the clone is enqueued with the stored RetryingCallback; both mode branches do the
 * same thing.
 */
package com.fennolor.sxfireadyhostsdk;

public final class DispatchRunnable implements Runnable {
   public final int mode;
   public final app.barcode.RetryingCallback task;
   public final retrofit2.Call call;

   public DispatchRunnable(app.barcode.RetryingCallback task, retrofit2.Call entry, int mode) {
      this.mode = mode;
      this.task = task;
      this.call = entry;
   }

   @Override
   public final void run() {
      switch(this.mode) {
      case 0:
         this.call.clone().enqueue(this.task);
         return;
      default:
         this.call.clone().enqueue(this.task);
         return;
      }
   }
}
