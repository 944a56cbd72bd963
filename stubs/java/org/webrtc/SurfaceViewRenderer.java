// Stand-in for WebRTC's Java API (org.webrtc; its natives do not load here): the view that shows a
// video track. There is no GL here, so it draws nothing; it takes frames while initialised and not
// paused, at most fpsReduction per second, and reports the first frame and size changes to its events.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private RendererCommon.RendererEvents rendererEvents;
    private boolean initialized;
    private volatile long minFrameIntervalNs;
    private volatile boolean paused;
    private long nextFrameTimeNs;
    private boolean frameRendered;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        this.rendererEvents = rendererEvents;
        synchronized (this) {
            initialized = true;
            frameRendered = false;
            frameWidth = 0;
            frameHeight = 0;
        }
    }

    public synchronized void release() {
        initialized = false;
    }

    public void setMirror(boolean mirror) {
    }

    public void setEnableHardwareScaler(boolean enabled) {
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
    }

    /** Limits the frames taken per second; 0 pauses. */
    public void setFpsReduction(float fps) {
        paused = fps <= 0;
        minFrameIntervalNs = paused || fps == Float.POSITIVE_INFINITY ? 0 : (long) (1_000_000_000L / fps);
    }

    public void disableFpsReduction() {
        setFpsReduction(Float.POSITIVE_INFINITY);
    }

    public void pauseVideo() {
        setFpsReduction(0);
    }

    @Override
    public void onFrame(VideoFrame frame) {
        boolean first;
        boolean resized;
        synchronized (this) {
            if (!initialized || paused) {
                return;
            }
            long now = System.nanoTime();
            if (minFrameIntervalNs > 0) {
                if (now < nextFrameTimeNs) {
                    return;
                }
                nextFrameTimeNs = now + minFrameIntervalNs;
            }
            first = !frameRendered;
            frameRendered = true;
            resized = frame.getBuffer().getWidth() != frameWidth || frame.getBuffer().getHeight() != frameHeight
                    || frame.getRotation() != frameRotation;
            frameWidth = frame.getBuffer().getWidth();
            frameHeight = frame.getBuffer().getHeight();
            frameRotation = frame.getRotation();
        }
        RendererCommon.RendererEvents events = rendererEvents;
        if (events != null) {
            if (resized) {
                events.onFrameResolutionChanged(frame.getBuffer().getWidth(), frame.getBuffer().getHeight(), frame.getRotation());
            }
            if (first) {
                events.onFirstFrameRendered();
            }
        }
    }
}
