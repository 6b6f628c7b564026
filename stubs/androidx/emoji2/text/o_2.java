// Stands in for androidx.emoji2 (not served): FontRequestEmojiCompatConfig's font metadata loader, as DispatchRunnable case 23 names it.
package androidx.emoji2.text;

import android.content.Context;

import androidx.core.provider.FontsContractCompat;

import app.sdk.InitCallback;

public class o_2 {
    public final Object d = new Object();
    public InitCallback h;
    public Context a;

    /** Fetches the emoji font; the stand-in has no font provider, so it reports "font not found". */
    public FontsContractCompat.FontInfo c() {
        return new FontsContractCompat.FontInfo(android.net.Uri.EMPTY, 0, 400, false, 1);
    }

    /** Drops the loader's callback and handler after a load. */
    public void a() {
        synchronized (d) {
            h = null;
        }
    }
}
