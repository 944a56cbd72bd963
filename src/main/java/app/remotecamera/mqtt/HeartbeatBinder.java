/*
 * Empty Binder subclass that adds no methods or state beyond android.os.Binder.
 */
package app.remotecamera.mqtt;

import android.os.Binder;

public final class HeartbeatBinder extends Binder {
}
