// Stands in for the Facebook SDK's internal FeatureManager.checkFeature completion holder (the feature and its callback), DispatchRunnable case 6.
package app.receiver;

import com.facebook.internal.FeatureManager;

public final class ReceiverState {
    public FeatureManager.Feature key;
    public FeatureManager.Callback listener;
}
