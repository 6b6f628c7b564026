package com.fennolor.sxfireadyhostsdk;

public final class DispatchRunnable implements Runnable {
   public final int mode;
   public final L5.k_2 task;
   public final a7.c_2 call;

   /**
    * Stores the task and call to dispatch later.
    */
   public DispatchRunnable(L5.k_2 task, a7.c_2 entry, int mode) {
      this.mode = mode;
      this.task = task;
      this.call = entry;
   }

   @Override
   public final void run() {
      switch(this.mode) {
      case 0:
         this.call.g_4().b(this.task);
         return;
      default:
         this.call.g_4().b(this.task);
         return;
      }
   }
}
