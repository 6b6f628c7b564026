/*
 * Process-wide holder for cloud debug state: context, message listener, enable and init flags, and
 * verification and reset credentials. It also keeps a synchronized set of notifiers and two helper
 * objects built with a reference back to this instance. getInstance creates the single instance
 * lazily under the class lock. The constructor and clone() keep a second copy from being made.
 */
package com.fennolor.sxfireadyhostsdk;

import android.content.Context;

import com.fennolor.sxfireadyhostsdk.interfaces.OnCloudDbgMsgListener;

import java.util.Set;

public final class CloudDebugManager {
   public static volatile CloudDebugManager instance;
   public Context context = null;
   public OnCloudDbgMsgListener listener = null;
   public boolean enabled = false;
   public RetrofitMgr retrofitMgr = null;
   public StringPair verificationInfo = null;
   public boolean pendingInit = false;
   public StringPair resetCredentials = null;
   public boolean initialized = false;
   public final Set<ListenerNotifier> listeners = SdkUtils.createSyncSet();
   public final CallbackDispatcher callbackDispatcher = new CallbackDispatcher(1, this);
   public final ServerResponseHandler serverResponseHandler = new ServerResponseHandler(3, this);

   /**
    * Throws once the singleton exists, so later direct construction fails.
    */
   public CloudDebugManager() {
      if (instance != null) {
         throw new RuntimeException("Use getInstance() method to get the singleton instance.");
      }
   }

   public static CloudDebugManager getInstance() {
      if (instance == null) {
         synchronized(CloudDebugManager.class) {
            if (instance == null) {
               instance = new CloudDebugManager();
            }
         }
      }

      return instance;
   }

   /**
    * Always throws, so the singleton cannot be duplicated by cloning.
    */
   @Override
   public final Object clone() throws CloneNotSupportedException {
      throw new CloneNotSupportedException();
   }

}
