// Stands in for a library-internal renderer R8 merged into DispatchRunnable case 9 (no project code builds that kind).
package app.anim;

import app.render.ResultSink;

import java.util.concurrent.Semaphore;

public final class AnimationRenderer {
    public final Semaphore semaphore = new Semaphore(1);
    public ResultSink sink;
    public Composition composition;

    public interface Composition {
        Object getData();
    }
}
