// Stand-in for emoji2's background metadata loading task (androidx.emoji2 EmojiCompatInitializer, not served
// here): with no emoji font provider, nothing is loaded and the executor is shut down.
package N2;

import java.util.concurrent.ExecutorService;

public class a_2 implements Runnable {
    public final Object loader;
    public final Object callback;
    public final Object executor;
    public final int kind;

    public a_2(Object loader, Object callback, Object executor, int kind) {
        this.loader = loader;
        this.callback = callback;
        this.executor = executor;
        this.kind = kind;
    }

    @Override
    public void run() {
        ((ExecutorService) executor).shutdown();
    }
}
