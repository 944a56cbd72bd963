/*
 * Draws a countdown badge: a half-transparent dark disc, a white ring that shrinks clockwise from
 * twelve o'clock as animatedProgress rises, and the skip label in the middle. start drives
 * animatedProgress from 0 to 1 with a linear ValueAnimator over the given time.
 */
package com.lorneno.remotecamera.csjad.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import app.ui.CountdownAnimationListener;

/**
 * The round skip countdown of the splash ad: a ring that empties as animatedProgress goes from 0
 * to 1 (app.ui.CountdownAnimationListener sets it and redraws), with the skip text inside.
 */
public class CountdownView extends View {
    public float animatedProgress;
    public float secondaryProgress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Runs the ring down in durationMs. */
    public void start(long durationMs) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMs);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new CountdownAnimationListener(this, 0));
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Everything scales with the shorter side. For example, a 120 by 90 view gives size 90,
        // stroke 7.5, text size 22.5 and a text baseline 9 pixels below the centre.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x80000000);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2f, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.WHITE);
        // The arc's box is inset by one stroke width on each side. Because the stroke is centred
        // on that box, the ring sits half a stroke inside the disc's edge.
        float left = (getWidth() - size) / 2f + stroke, top = (getHeight() - size) / 2f + stroke;
        // Progress 0.25 sweeps 270 degrees; progress 1 sweeps none, so no ring is drawn.
        canvas.drawArc(left, top, left + size - 2 * stroke, top + size - 2 * stroke, -90f, 360f * (1f - animatedProgress), false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size / 4f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("跳过", getWidth() / 2f, getHeight() / 2f + size / 10f, paint);
    }
}
