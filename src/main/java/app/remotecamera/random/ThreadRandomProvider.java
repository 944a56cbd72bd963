/*
 * Supplies the calling thread's ThreadLocalRandom as the delegate Random.
 */
package app.remotecamera.random;

import com.bumptech.glide.d;

import randombase.DelegatingRandom;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/**
 * 获取当前线程的 ThreadLocalRandom.
 */
public final class ThreadRandomProvider extends DelegatingRandom {
    @Override
    public final Random getRandom() {
        // current() is bound to the calling thread, so the returned object should not be handed to
        // other threads.
        ThreadLocalRandom random = ThreadLocalRandom.current();
        d.f(random, "current()");
        return random;
    }
}
