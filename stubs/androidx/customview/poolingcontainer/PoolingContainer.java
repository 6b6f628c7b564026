// Stands in for androidx.customview:customview-poolingcontainer's PoolingContainer (not served): only the release call AppUtils.clearViewTags makes. The app registers no pooling listeners, so there is nothing to release.
package androidx.customview.poolingcontainer;

import android.view.View;

public final class PoolingContainer {
    private PoolingContainer() {
    }

    public static void callPoolingContainerOnRelease(View view) {
    }
}
