package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import o6.a_2;

public final class ThreadLocalRandomSource extends a_2 {
    @Override
    public final int c(int from, int until) {
        // nextInt(from, until) excludes until and throws IllegalArgumentException unless from is
        // below until.
        return ThreadLocalRandom.current().nextInt(from, until);
    }

    @Override
    public final Random d() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        return current;
    }
}
