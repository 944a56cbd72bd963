/*
 * Focus listener that toggles a view's hint text each time the view gains or loses focus.
 */
package app.callbacks2;

import android.view.View;

import app.media.CommonUtils;

public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final int action;

    public FocusChangeListener(int action) {
        this.action = action;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Action 0 and every other value run the same call, so the action passed in does not
        // change behaviour.
        switch (action){
            case 0:
                CommonUtils.toggleHintText(view,hasFocus);
                break;
            default:
                CommonUtils.toggleHintText(view,hasFocus);
                break;
        }
    }
}
