/*
 * Process-wide holder of the host SDK's shared state: the current head profile and user info, the
 * Android context, listener sets for each kind of request, and the result handlers that report to
 * them. The single instance is created lazily with double-checked locking on the class. Each
 * handler is built with a reference back to that instance. checkAppStatus gates use on the context
 * having been set.
 */
package com.fennolor.sxfireadyhostsdk;

import android.content.Context;

import java.util.Set;

import com.fennolor.sxfireadyhostsdk.interfaces.OnAccountVerificationListener;
import com.fennolor.sxfireadyhostsdk.interfaces.OnCompleteListener;
import com.fennolor.sxfireadyhostsdk.interfaces.OnUserLoginCompleteListener;

public final class HostSdkState
{
    public SXFIHeadProfileInfo headProfileInfo;

    public SXFIUserInfo userInfo;

    /**
     * volatile so that a thread which reads a non-null value also sees a fully built object under
     * double-checked locking.
     */
    public static volatile HostSdkState instance;

    public final Set<OnUserLoginCompleteListener> loginListeners;

    public final Set<OnUserLoginCompleteListener> headProfileListeners;

    public final Set<OnCompleteListener> userInfoListeners;

    public final Set<OnCompleteListener> qrLoginListeners;

    public final Set<OnAccountVerificationListener> cloudListeners;
    
    public final Set<OnAccountVerificationListener> firmwareListeners;
    
    public final Set<OnCompleteListener> volumeListeners;
    
    public final AccountResultHandler headProfileCallback;

    public final AccountResultHandler userInfoCallback;

    public final AccountResultHandler cloudInfoCallback;

    public final AccountResultHandler firmwareCallback;
    
    public final ListenerNotifier qrLoginHandler;
    
    public final ServerResponseHandler volumeHandler;

    /**
     * Null until assigned; while it is null, checkAppStatus returns 107 without consulting
     * MiscUtils.
     */
    public Context context;

    
    public static HostSdkState getInstance()
    {

        if (null == instance)
        {
            synchronized (HostSdkState.class)
            {

                // Checked again inside the lock because another thread may have created the
                // instance between the first check and taking the lock.
                if (null == instance)
                {
                    instance = new HostSdkState();
                }
            }
        }


        return instance;
    }
    /* end getInstance() */
    
    
    public HostSdkState()
    {

      this.loginListeners = SdkUtils.createSyncSet();
      
      this.headProfileListeners = SdkUtils.createSyncSet();
      
      this.userInfoListeners = SdkUtils.createSyncSet();
      
      this.qrLoginListeners = SdkUtils.createSyncSet();
      
      this.cloudListeners = SdkUtils.createSyncSet();

      this.firmwareListeners = SdkUtils.createSyncSet();
      
      this.volumeListeners = SdkUtils.createSyncSet();
      
      this.headProfileInfo = null;

      this.userInfo = null;
      
      // Each handler receives this instance and an int selector; the four AccountResultHandler
      // fields use 0 to 3, each once.
      this.headProfileCallback = new AccountResultHandler(1,
                                                          this);
      
      this.userInfoCallback = new AccountResultHandler(2,
                                                       this);
      
      this.cloudInfoCallback = new AccountResultHandler(0,
                                                        this);

      this.firmwareCallback = new AccountResultHandler(3,
                                                       this);

      this.qrLoginHandler = new ListenerNotifier(1,
                                                 this);

      this.volumeHandler = new ServerResponseHandler(2,
                                                     this);
      
        // The guard runs after every field is built and only trips once instance is set. The first
        // construction through getInstance passes, and any later direct construction throws.
        if(null != instance)
        {
            throw new RuntimeException("Use getInstance() method to get the singleton instance.");
        }
        
    }
    /* end Constructor() */


    @Override
    public final Object clone() throws CloneNotSupportedException
    {

        throw new CloneNotSupportedException();
    }
    /* end clone() */


    public final int checkAppStatus()
    {

        // check if the SDK is initialized
        if (null == context)
        {

            return 107;
        }

        return MiscUtils.getStatusCode();
    }
}
