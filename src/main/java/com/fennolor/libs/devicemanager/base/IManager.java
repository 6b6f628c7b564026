/*
 * Client registration contract: register before use, then unregister, optionally with a destroy
 * delay.
 */
package com.fennolor.libs.devicemanager.base;

import androidx.annotation.Keep;

@Keep
public interface IManager {
    void registerClient(Object caller);
    void unRegisterClient(Object caller, int destroyDelayTimeout);
    void unRegisterClient(Object caller);
}
