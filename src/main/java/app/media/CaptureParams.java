package app.media;

/**
 * What the local capture should be: whether video is sent, its size and rate, and the preferred
 * video codec name (mapped by BaseMedia.mapCodecName).
 */
public final class CaptureParams {
    public final boolean hasVideo;
    public final int width;
    public final int height;
    public final int frameRate;
    public final String videoCodec;

    public CaptureParams(boolean hasVideo, int width, int height, int frameRate, String videoCodec) {
        this.hasVideo = hasVideo;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.videoCodec = videoCodec;
    }
}
