/*
 * Runs one motion-detection step for an AiDetector, selected by kind. Kind 0 buffers two earlier
 * frames, then builds a mask with computeMotionMask, measures its share of nonzero pixels, and
 * either requests a full analysis or saves a throttled snapshot. The masks and latestFrame are
 * released in finally. Kind 1 or any other value runs analyzeImage on the latest bitmap while
 * holding the detector's lock.
 */
package app.media;

import android.os.SystemClock;
import android.util.Log;

import java.io.File;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public final class MotionDetectTask implements Runnable {
    public final int kind;
    public final AiDetector detector;

    public MotionDetectTask(AiDetector aiDetector, int kind) {
        this.kind = kind;
        this.detector = aiDetector;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        AiDetector aiDetector = this.detector;
        switch (kind) {
            case 0:
                // Declared outside try so finally can release whichever masks were created before
                // a failure.
                Mat motionMask = null;
                Mat grayMask = null;
                try {
                    // The first two frames only fill the comparison buffers; a frame of another
                    // size (the resolution changed) fills them again.
                    if (aiDetector.previousFrame.empty() || !aiDetector.previousFrame.size().equals(aiDetector.latestFrame.size())) {
                        // The clone is taken before finally releases latestFrame, so the buffer
                        // keeps its own copy.
                        aiDetector.previousFrame = aiDetector.latestFrame.clone();
                        // An empty currentFrame forces the next frame into the second buffer
                        // before any comparison is made.
                        aiDetector.currentFrame = new Mat();
                        return;
                    }
                    if (aiDetector.currentFrame.empty()) {
                        aiDetector.currentFrame = aiDetector.latestFrame.clone();
                        return;
                    }
                    motionMask = aiDetector.computeMotionMask();
                    grayMask = new Mat();
                    // The mask is reduced to one channel because countNonZero counts a
                    // single-channel Mat.
                    Imgproc.cvtColor(motionMask, grayMask, Imgproc.COLOR_BGR2GRAY);
                    int countNonZero = Core.countNonZero(grayMask);
                    double totalPixels = grayMask.size().width * grayMask.size().height;
                    Log.i("AiDetect", "whitePixels=" + countNonZero + "totalPixels=" + totalPixels);
                    // An int divided by a double gives a fractional ratio; for example, 700
                    // nonzero pixels in a 640x480 mask give 700/307200 ≈ 0.0023, above the 0.001
                    // threshold, so it counts as motion.
                    double ratio = countNonZero / totalPixels;
                    Log.i("AiDetect", "(whitePixels / totalPixels) = " + ratio);
                    if (ratio > 0.001d) {
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        // Analysis runs when analyzeNextMotion is set or the interval has passed.
                        // For example, intervalMinutes 5 gives 5*60*1000 = 300000 ms. Otherwise
                        // only a snapshot is saved.
                        if (!aiDetector.analyzeNextMotion && !(elapsedRealtime - aiDetector.lastAnalysisTime > aiDetector.intervalMinutes * 60.0f * 1000.0f)) {
                            long elapsedRealtime2 = SystemClock.elapsedRealtime();
                            // Snapshots are throttled to at most one per second of elapsed
                            // realtime.
                            if (elapsedRealtime2 - aiDetector.lastMotionSnapshotTime > 1000) {
                                StringBuilder sb = new StringBuilder();
                                sb.append(aiDetector.detectDir.getPath());
                                sb.append("/");
                                // Snapshots are grouped in a subfolder of detectDir named from
                                // CommonUtils.currentHourMinute().
                                File file = new File(sb.toString() + CommonUtils.currentHourMinute());
                                if (!file.exists()) {
                                    file.mkdirs();
                                }
                                aiDetector.saveImage(aiDetector.latestBitmap, file, false, "");
                                aiDetector.lastMotionSnapshotTime = elapsedRealtime2;
                            }
                        } else {
                            Log.i("AiDetect", "检测到目标运动");
                            aiDetector.requestAnalysis();
                            // The time stored is the one taken before the check, and clearing
                            // analyzeNextMotion means the next analysis waits for the interval or
                            // a new request.
                            aiDetector.lastAnalysisTime = elapsedRealtime;
                            aiDetector.analyzeNextMotion = false;
                        }
                    } else {
                        Log.i("AiDetect", "未检测到目标运动");
                    }
                } catch (Exception e) {
                    // Any failure is logged and swallowed; finally still releases the Mats.
                    Log.e("AiDetect", e.getMessage());
                } finally {
                    if (motionMask != null) {
                        motionMask.release();
                    }
                    if (grayMask != null) {
                        grayMask.release();
                    }
                    // latestFrame is released on every path, including the early returns that only
                    // fill the buffers.
                    Mat latest = aiDetector.latestFrame;
                    if (latest != null) {
                        latest.release();
                    }
                }
                return;
            default:
                // Holding the lock around analyzeImage keeps other holders of the same lock out
                // while it runs.
                aiDetector.lock.lock();
                try {
                    aiDetector.analyzeImage(aiDetector.latestBitmap, aiDetector.detectDir);
                } catch (Exception e) {
                    e.printStackTrace();
                    aiDetector.media.mediaLogger.reportError("AiDetect", e.getMessage(), aiDetector.context);
                } finally {
                    aiDetector.lock.unlock();
                    // busyFlag is set to 1 after unlocking, whether the analysis succeeded or
                    // failed.
                    aiDetector.busyFlag = 1;
                }
                return;
        }
    }
}
