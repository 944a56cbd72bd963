/*
 * Draws detection results over the view: setResults stores a list and requests a redraw, and
 * onDraw outlines each box in yellow with its class index and score written just above it.
 */
package com.lorneno.remotecamera.aipytorch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import detection.DetectionResult;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 在视频画面上绘制 AI 检测框。The boxes come from com.bumptech.glide.AppUtils.outputsToNmsPredictions, already scaled to this
 * view's size (AiDetector passes getWidth()/getHeight() of this view).
 */
public class ResultView extends View {
    public ArrayList<DetectionResult> results;
    public final Paint boxPaint = new Paint();
    public final Paint textPaint = new Paint();

    public ResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        boxPaint.setColor(Color.YELLOW);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(5);
        textPaint.setColor(Color.YELLOW);
        textPaint.setTextSize(40);
    }

    /** Shows these results until the next call. */
    public void setResults(ArrayList<DetectionResult> results) {
        this.results = results;
        // The list is held by reference, not copied, and invalidate schedules onDraw, so changes
        // to that list also appear on the next redraw.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Stays null until the first setResults call, so nothing is drawn before then.
        if (results == null) {
            return;
        }
        for (DetectionResult result : results) {
            canvas.drawRect(result.rect, boxPaint);
            // The text baseline sits 8 px above the box top. Locale.US keeps a dot decimal
            // separator, so class 3 with score 0.876 reads "3 0.88".
            canvas.drawText(String.format(Locale.US, "%d %.2f", result.classIndex, result.score), result.rect.left, result.rect.top - 8, textPaint);
        }
    }
}
