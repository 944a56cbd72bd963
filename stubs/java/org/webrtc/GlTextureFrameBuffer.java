// Stand-in for WebRTC's Java API (org.webrtc; its natives do not load here): an offscreen frame buffer
// with a texture. There is no GL here: it keeps its size and hands out ids that name nothing.
package org.webrtc;

import java.util.concurrent.atomic.AtomicInteger;

public class GlTextureFrameBuffer {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private int frameBufferId;
    private int textureId;
    private int width;
    private int height;

    public GlTextureFrameBuffer(int pixelFormat) {
    }

    public void setSize(int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Invalid size: " + width + "x" + height);
        }
        if (textureId == 0) {
            textureId = NEXT_ID.getAndIncrement();
            frameBufferId = NEXT_ID.getAndIncrement();
        }
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameBufferId() {
        return frameBufferId;
    }

    public int getTextureId() {
        return textureId;
    }
}
