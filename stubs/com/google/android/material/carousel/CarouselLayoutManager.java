// Stands in for Material's CarouselLayoutManager (not in the served Material 1.4.0); DispatchRunnable case 16 posts its keyline refresh.
package com.google.android.material.carousel;

public class CarouselLayoutManager {
    public void t0() {
    }
}
