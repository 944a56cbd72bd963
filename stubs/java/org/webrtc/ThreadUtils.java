// Stand-in for WebRTC's Java API (org.webrtc; its natives do not load here): thread checks used by the
// app's audio device code.
package org.webrtc;

import android.os.Looper;

public class ThreadUtils {
    /** Remembers the first thread that checks and fails when another thread checks later. */
    public static class ThreadChecker {
        private Thread thread = Thread.currentThread();

        public void checkIsOnValidThread() {
            if (thread == null) {
                thread = Thread.currentThread();
            }
            if (Thread.currentThread() != thread) {
                throw new IllegalStateException("Wrong thread");
            }
        }
    }

    public static void checkIsOnMainThread() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("Not on main thread!");
        }
    }
}
