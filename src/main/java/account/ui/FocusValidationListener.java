/*
 * Sends every focus change of a view to CommonUtils.toggleHintText, with the view and whether it
 * gained or lost focus.
 */
package account.ui;

import android.view.View;

import app.media.CommonUtils;

public final class FocusValidationListener implements View.OnFocusChangeListener {
    public final int mode;

    public FocusValidationListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // All three branches make the same call, so the mode does not change behaviour and any int
        // is accepted.
        switch (mode) {
            case 0: {
                CommonUtils.toggleHintText(view, hasFocus);
                break;
            }
            case 1: {
                CommonUtils.toggleHintText(view, hasFocus);
                break;
            }
            default: {
                CommonUtils.toggleHintText(view, hasFocus);
                break;
            }
        }
    }
}
