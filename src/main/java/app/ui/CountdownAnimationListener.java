/*
 * Feeds animator values into a CountdownView: on each animation frame the current Float goes into
 * one of two progress fields, chosen by mode, and postInvalidate asks the view to redraw from the
 * new value.
 */
package app.ui;

import android.animation.ValueAnimator;

import com.lorneno.remotecamera.csjad.view.CountdownView;

public final class CountdownAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final CountdownView view;

    public CountdownAnimationListener(CountdownView view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        CountdownView countdownView = this.view;
        // Mode 0 drives animatedProgress; every other mode value writes secondaryProgress.
        switch (this.mode) {
            case 0:
                countdownView.animatedProgress = (Float) valueAnimator.getAnimatedValue();
                countdownView.postInvalidate();
                return;
            default:
                countdownView.secondaryProgress = (Float) valueAnimator.getAnimatedValue();
                countdownView.postInvalidate();
                return;
        }
    }
}
