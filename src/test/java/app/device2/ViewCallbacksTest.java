/*
 * Installs TaskDispatcher and MultiCallback objects, each built with 0 and the view or behavior it
 * serves, as window-insets listeners or as an accessibility action. ViewCompat's dispatch calls
 * then drive them, and each test checks the effect on the view: kept insets, drawing turned on, or
 * a view dismissed and reported.
 */
package app.device2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.fennolor.apps.superxfiplayer.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.behavior.SwipeDismissBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The merged view callbacks installed on their own views: a coordinator layout's and an app bar's
 * window-insets listener, and a swipe-dismiss behavior's accessibility dismiss action.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewCallbacksTest {
    /**
     * Material's AppBarLayout checks for a suitable theme when it is built, so the application
     * context is wrapped in the app theme.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    private static WindowInsetsCompat statusBarInsets() {
        // Only a 48 px top inset, standing for a status bar; the other three sides stay 0.
        return new WindowInsetsCompat.Builder().setSystemWindowInsets(Insets.of(0, 48, 0, 0)).build();
    }

    @Test
    public void coordinatorLayoutsInsetsListenerKeepsTheInsetsAndDrawsTheStatusBar() {
        CoordinatorLayout coordinatorLayout = new CoordinatorLayout(context);
        coordinatorLayout.setFitsSystemWindows(true);
        // setFitsSystemWindows(true) installs CoordinatorLayout's own insets listener, so this
        // call comes after it and replaces that listener with the one under test.
        ViewCompat.setOnApplyWindowInsetsListener(coordinatorLayout, new TaskDispatcher(0, coordinatorLayout));
        WindowInsetsCompat insets = statusBarInsets();
        ViewCompat.dispatchApplyWindowInsets(coordinatorLayout, insets);
        // the layout keeps the insets, and a top inset turns its status bar drawing on
        assertEquals(insets, coordinatorLayout.getLastWindowInsets());
        assertFalse(coordinatorLayout.willNotDraw());
    }

    @Test
    public void appBarsInsetsListenerKeepsTheInsetsForItsStatusBarForeground() {
        AppBarLayout appBarLayout = new AppBarLayout(context);
        appBarLayout.setFitsSystemWindows(true);
        appBarLayout.setStatusBarForegroundColor(Color.BLACK);
        // As with the coordinator layout, this replaces the insets listener the bar installs for
        // itself.
        ViewCompat.setOnApplyWindowInsetsListener(appBarLayout, new MultiCallback(0, appBarLayout));
        // The bar does not draw before any insets arrive, so the later false comes from the
        // dispatched insets.
        assertTrue(appBarLayout.willNotDraw());
        ViewCompat.dispatchApplyWindowInsets(appBarLayout, statusBarInsets());
        // the bar keeps the insets, so its status bar foreground is drawn under the top inset
        assertFalse(appBarLayout.willNotDraw());
    }

    @Test
    public void accessibilityDismissSlidesTheViewOutAndTellsTheListener() {
        SwipeDismissBehavior<View> behavior = new SwipeDismissBehavior<>();
        // The swipe direction decides which way the dismiss moves the view.
        behavior.setSwipeDirection(SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START);
        // A one-element array lets the anonymous listener record the view, since captured locals
        // must be effectively final.
        View[] dismissed = new View[1];
        behavior.setListener(new SwipeDismissBehavior.OnDismissListener() {
            @Override
            public void onDismiss(View view) {
                dismissed[0] = view;
            }

            @Override
            public void onDragStateChanged(int state) {
            }
        });
        View view = new View(context);
        // Gives the view a 300 px width, the distance the dismiss moves it.
        view.layout(0, 0, 300, 100);
        ViewCompat.replaceAccessibilityAction(view,
                AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_DISMISS, null, new TaskDispatcher(0, behavior));

        // performAccessibilityAction returns what the registered command returns, so true means
        // the command handled the dismiss.
        assertTrue(ViewCompat.performAccessibilityAction(view, AccessibilityNodeInfoCompat.ACTION_DISMISS, null));
        // end-to-start in a left-to-right layout slides the view out to the left by its width
        assertEquals(-300, view.getLeft());
        // Alpha 0 shows the view was faded as well as moved.
        assertEquals(0.0f, view.getAlpha(), 0.0f);
        assertSame(view, dismissed[0]);
    }
}
