// Stand-in for WebRTC's Java API (org.webrtc; its natives do not load here): the capturer of one camera.
// No camera image can be had here, so while started it delivers a black frame of the requested size at
// the requested rate from one buffer; switching cameras and the torch go through the platform's
// CameraManager.
package org.webrtc;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Copies the surface of WebRTC's camera capturer, but where WebRTC opens the camera and hands
 * texture frames, rotated to the sensor, from the SurfaceTextureHelper's thread, this one hands
 * the same I420 buffer with rotation 0 from its own daemon thread and calls
 * onCapturerStarted(true) inside startCapture.
 */
class Camera2Capturer implements CameraVideoCapturer {
    private final CameraManager cameraManager;
    private final CameraEventsHandler eventsHandler;
    private volatile String cameraName;
    private SurfaceTextureHelper surfaceTextureHelper;
    private CapturerObserver capturerObserver;
    private ScheduledExecutorService captureThread;
    private JavaI420Buffer frameBuffer;
    private boolean firstFrame;

    Camera2Capturer(Context context, String cameraName, CameraEventsHandler eventsHandler) {
        this.cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        this.cameraName = cameraName;
        this.eventsHandler = eventsHandler;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext,
                           CapturerObserver capturerObserver) {
        this.surfaceTextureHelper = surfaceTextureHelper;
        this.capturerObserver = capturerObserver;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        if (capturerObserver == null) {
            throw new IllegalStateException("Capturer is not initialized.");
        }
        if (captureThread != null) {
            return;
        }
        if (eventsHandler != null) {
            eventsHandler.onCameraOpening(cameraName);
        }
        final JavaI420Buffer buffer = JavaI420Buffer.allocate(width, height);
        final String threadName = surfaceTextureHelper != null ? surfaceTextureHelper.threadName : "CameraCapturer";
        frameBuffer = buffer;
        firstFrame = true;
        captureThread = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, threadName);
            t.setDaemon(true);
            return t;
        });
        capturerObserver.onCapturerStarted(true);
        long periodMs = 1000L / Math.max(1, framerate);
        captureThread.scheduleAtFixedRate(() -> deliverFrame(buffer), 0, periodMs, TimeUnit.MILLISECONDS);
    }

    private void deliverFrame(JavaI420Buffer buffer) {
        buffer.retain();
        VideoFrame frame = new VideoFrame(buffer, 0, System.nanoTime());
        if (firstFrame && eventsHandler != null) {
            firstFrame = false;
            eventsHandler.onFirstFrameAvailable();
        }
        try {
            capturerObserver.onFrameCaptured(frame);
        } finally {
            frame.release();
        }
    }

    @Override
    public synchronized void stopCapture() throws InterruptedException {
        if (captureThread == null) {
            return;
        }
        captureThread.shutdown();
        captureThread.awaitTermination(2, TimeUnit.SECONDS);
        captureThread = null;
        frameBuffer.release();
        frameBuffer = null;
        capturerObserver.onCapturerStopped();
        if (eventsHandler != null) {
            eventsHandler.onCameraClosed();
        }
    }

    @Override
    public void dispose() {
        try {
            stopCapture();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Moves to the next camera that faces the other way, or to the next camera when facing is unknown. */
    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        // WebRTC's capturer takes the next name in the camera list, wrapping round, and fails
        // while the camera is not running; this one prefers the first camera facing the other way
        // and switches without a running capture.
        String[] names;
        try {
            names = cameraManager.getCameraIdList();
        } catch (CameraAccessException e) {
            names = new String[0];
        }
        int current = Camera2Enumerator.lensFacing(cameraManager, cameraName);
        String next = null;
        for (String name : names) {
            if (!name.equals(cameraName) && Camera2Enumerator.lensFacing(cameraManager, name) != current) {
                next = name;
                break;
            }
        }
        for (String name : names) {
            if (next == null && !name.equals(cameraName)) {
                next = name;
            }
        }
        if (next == null) {
            if (switchEventsHandler != null) {
                switchEventsHandler.onCameraSwitchError("No camera to switch to.");
            }
            return;
        }
        cameraName = next;
        if (switchEventsHandler != null) {
            switchEventsHandler.onCameraSwitchDone(
                    Camera2Enumerator.lensFacing(cameraManager, next) == CameraCharacteristics.LENS_FACING_FRONT);
        }
    }

    @Override
    public void OpenFlashLight() {
        setTorch(true);
    }

    @Override
    public void CloseFlashLight() {
        setTorch(false);
    }

    private void setTorch(boolean on) {
        try {
            cameraManager.setTorchMode(cameraName, on);
        } catch (CameraAccessException | IllegalArgumentException e) {
            Logging.e("Camera2Capturer", "Torch of camera " + cameraName + " not set: " + e);
            if (eventsHandler != null) {
                eventsHandler.onCameraError("Torch not available: " + e.getMessage());
            }
        }
    }
}
