// Stand-in for WebRTC's Java API (org.webrtc; the app calls members no public build has, and the natives
// do not load here): a frame source started and stopped by the app. OpenFlashLight/CloseFlashLight are
// members of the app's patched WebRTC build; capturers without a torch ignore them.
package org.webrtc;

import android.content.Context;

public interface VideoCapturer {
    void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext,
                    CapturerObserver capturerObserver);

    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void dispose();

    default void OpenFlashLight() {
    }

    default void CloseFlashLight() {
    }
}
