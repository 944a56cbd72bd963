// Stand-in for WebRTC's Java API (org.webrtc; its natives do not load here): log lines go to the
// platform log.
package org.webrtc;

import android.util.Log;

public class Logging {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
