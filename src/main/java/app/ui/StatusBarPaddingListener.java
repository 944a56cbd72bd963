/*
 * Adds a top margin to a view when it is attached to a window, so its content starts below the
 * status bar or a display notch. The offset is the larger of the framework's status_bar_height
 * dimension and, on Android P and later, the cutout's safe top inset. The listener then
 * unregisters itself.
 */
package app.ui;

import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public final class StatusBarPaddingListener implements View.OnAttachStateChangeListener {
    public final Context context;

    public StatusBarPaddingListener(Context context) {
        this.context = context;
    }

    // Pushes the view down by the larger of the status bar height and the display cutout's top inset.
    @Override
    public final void onViewAttachedToWindow(View view) {
        int safeInsetTop;
        // DisplayCutout exists only from API 28. Older devices, missing root insets or no cutout
        // all give an inset of 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets rootWindowInsets = view.getRootWindowInsets();
            DisplayCutout displayCutout;
            if (rootWindowInsets != null) {
                displayCutout = rootWindowInsets.getDisplayCutout();
            } else {
                displayCutout = null;
            }
            if (displayCutout != null) {
                safeInsetTop = displayCutout.getSafeInsetTop();
            } else {
                safeInsetTop = 0;
            }
        } else {
            safeInsetTop = 0;
        }
        Context context = this.context;
        // getIdentifier returns 0 when the dimension is absent, and the offset then falls back to
        // the cutout inset alone.
        int identifier = context.getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        // For example, a 63 px status bar and an 80 px safe inset give 80, not their sum.
        float topOffset = Math.max((float) (identifier > 0 ? context.getApplicationContext().getResources().getDimensionPixelSize(identifier) : 0), safeInsetTop);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Only FrameLayout, RelativeLayout and LinearLayout params get the margin, with the float
        // sum truncated to int. Other params are left unchanged but still set back.
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) layoutParams;
            layoutParams2.topMargin = (int) (layoutParams2.topMargin + topOffset);
        }
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) layoutParams;
            layoutParams3.topMargin = (int) (layoutParams3.topMargin + topOffset);
        }
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams4 = (LinearLayout.LayoutParams) layoutParams;
            layoutParams4.topMargin = (int) (layoutParams4.topMargin + topOffset);
        }
        view.setLayoutParams(layoutParams);
        // Added once: a later attach must not push the view down again.
        view.removeOnAttachStateChangeListener(this);
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
    }
}
