// Stand-in for WebRTC's Java API (org.webrtc; its natives do not load here): reports a pending GLES20
// error as an exception.
package org.webrtc;

import android.opengl.GLES20;

public class GlUtil {
    public static void checkNoGLES2Error(String msg) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(msg + ": GLES20 error: " + error);
        }
    }
}
