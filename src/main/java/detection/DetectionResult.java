package detection;

import android.graphics.Rect;

/**
 * One box found by the object-detection model (com.bumptech.glide.AppUtils.outputsToNmsPredictions): the class index into the
 * class-name list, the confidence score and the box in image pixels.
 */
public class DetectionResult {
    public int classIndex;
    public Float score;
    public Rect rect;

    public DetectionResult(int classIndex, Float score, Rect rect) {
        this.classIndex = classIndex;
        this.score = score;
        this.rect = rect;
    }
}
