package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the program in its host, Robolectric. The manifest creates the Application; this starts
 * MainActivity, or the activity that -Dstart.activity names (a class name, or a simple name under
 * com.fennolor.apps.superxfiplayer.activities) with the action -Dstart.action and the extras -Dstart.extras
 * ("key=value;key:int=3;key:bool=true"), idles the main looper, prints the texts on the screen and writes a
 * PNG of the window under target/screens/. It does the host's part and no more.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostAudio.class)
public class Start {

    @Test
    public void start() throws Exception {
        // the user allows the music library at the first launch
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.READ_MEDIA_AUDIO);
        Activity activity = launch(System.getProperty("start.activity", "MainActivity"),
                System.getProperty("start.action"), System.getProperty("start.extras", ""));
        for (String text : texts(activity)) System.out.println("screen: " + text);
        System.out.println("screenshot: " + screenshot(activity));
    }

    /** The phone's network reaches the internet (Robolectric's default network does not say so). */
    public static void internetUp(android.content.Context context) {
        android.net.ConnectivityManager connectivity = context.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities internet = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        org.robolectric.Shadows.shadowOf(internet).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        org.robolectric.Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
    }

    /** Starts the named activity with the given action and extras, and idles the main looper. */
    public static Activity launch(String name, String action, String extras) throws Exception {
        startServices();
        String className = name.contains(".") ? name : "com.fennolor.apps.superxfiplayer.activities." + name;
        Intent intent = new Intent(action);
        intent.setClassName("com.fennolor.apps.superxfiplayer", className);
        for (String pair : extras.split(";")) {
            if (pair.isEmpty()) continue;
            String key = pair.substring(0, pair.indexOf('='));
            String value = pair.substring(pair.indexOf('=') + 1);
            if (key.endsWith(":int")) intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
            else if (key.endsWith(":bool")) intent.putExtra(key.substring(0, key.length() - 5), Boolean.parseBoolean(value));
            else intent.putExtra(key, value);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(className);
        controller = Robolectric.buildActivity(cls, intent);
        controller.setup(new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The host's part: the media provider with a few songs in place, the cloud stand-in and the network time
     *  stand-in on 127.0.0.1, with the settings that name those services pointed at them; once per test (each
     *  test has its own Application): a second screen of the test finds them in place, as on the phone. */
    public static void startServices() throws Exception {
        if (served == RuntimeEnvironment.getApplication()) return;
        served = RuntimeEnvironment.getApplication();
        MediaStoreHost.install(RuntimeEnvironment.getApplication());
        // the system starts the manifest's providers with the process; Robolectric starts only those asked for
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class,
                "com.fennolor.apps.superxfiplayer.FacebookInitProvider");
        gateway = new cloud.CloudGateway().start();
        // network time (the ads' expiry and the trial check) asks this machine, not pool.ntp.org
        app.ntp.NetworkNTPTimeManager.host = "127.0.0.1";
        app.ntp.NetworkNTPTimeManager.port = networkTime.port();
        // WeChat's token service (the cloud stand-in answers its path)
        com.fennolor.apps.superxfiplayer.wxapi.WXEntryActivity.apiHost = "http://127.0.0.1:" + gateway.port();
        try {
            Class<?> urls = Class.forName("com.fennolor.sxfireadyhostsdk.ApiUrls");
            // the SDK's base URL and the region gateways of the *3rdParty calls
            for (String setting : new String[] {"apiBaseUrl", "globalGatewayUrl", "globalStagingGatewayUrl", "cnGatewayUrl", "cnStagingGatewayUrl"}) {
                urls.getField(setting).set(null, gateway.baseUrl());
            }
        } catch (ClassNotFoundException sdkNotBuilt) {
            System.out.println("start: the cloud SDK is not in the build");
        }
    }

    /** The controller of the activity the last launch started (to pause and resume it as the system does). */
    public static ActivityController<? extends Activity> controller;

    /** The Application the host's part was last put in place for. */
    private static android.app.Application served;

    /** The cloud stand-in the last launch started. */
    public static cloud.CloudGateway gateway;

    /** The network time stand-in on 127.0.0.1, one for the run. */
    public static final ntp.NtpResponder networkTime = startNetworkTime();

    private static ntp.NtpResponder startNetworkTime() {
        try {
            return new ntp.NtpResponder().start();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The texts of the shown TextViews of the activity's window, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) out.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** The list once its screen's loader, on a background thread, has filled it: idling the main looper runs only
     *  what is already posted, so the looper idles as real time passes until the list has rows. */
    public static RecyclerView loaded(RecyclerView rows) {
        idleUntil(() -> rows.getAdapter().getItemCount() > 0);
        return rows;
    }

    /** Idles the main looper as real time passes (up to five seconds) until done holds. */
    private static void idleUntil(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            java.util.concurrent.locks.LockSupport.parkNanos(25_000_000L);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The main screen once its library tabs, which a background task builds at the start, are in place: the main
     *  looper idles as real time passes, as in loaded. */
    public static com.fennolor.apps.superxfiplayer.activities.MainActivity tabs(com.fennolor.apps.superxfiplayer.activities.MainActivity main) {
        idleUntil(() -> !main.mMediaItems.isEmpty());
        return main;
    }

    /** A finger down and up on the middle of the view, through its window as the screen gets it. */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger down on the middle of the view, moved by (dx, dy) a frame's step of at most 8 px at a time, and
     *  lifted, through its window as the screen gets it; then a second's frames. */
    public static void drag(View view, float dx, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        long down = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        int steps = (int) Math.ceil(Math.max(Math.abs(dx), Math.abs(dy)) / 8);
        for (int i = 1; i <= steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                    android.view.MotionEvent.ACTION_MOVE, x + dx * i / steps, y + dy * i / steps, 0));
        }
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                android.view.MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // the screen's next frames: what settles in drawing (a pager's page) comes to rest
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 2; i++) window.draw(new Canvas(frame));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the activity's window into target/screens/NAME.png and returns the file. */
    public static File screenshot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return file;
    }
}
