/*
 * Per-thread state record holding a pending object, draining and scheduled flags, and an item list
 * that starts empty.
 */
package app.callback2;

import java.util.ArrayList;

public final class DrainState {

    public Object pending;
    public boolean draining;
    public boolean scheduled;
    public final ArrayList<Object> items;

    public DrainState() {
        this.items = new ArrayList<Object>();
    }

}
