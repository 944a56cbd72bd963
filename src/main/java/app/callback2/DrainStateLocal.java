/*
 * ThreadLocal whose initialValue gives each thread its own new DrainState on that thread's first
 * get.
 */
package app.callback2;

public final class DrainStateLocal extends ThreadLocal {

    @Override
    public final Object initialValue() {
        return new DrainState();
    }

}
