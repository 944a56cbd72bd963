/*
 * Calls BaseWebAuthorizeActivity.f with a null first argument and its fixed mode on every click,
 * so one class serves buttons that differ only by mode.
 */
package web.callbacks;

import android.view.View;

import com.bytedance.sdk.open.aweme.authorize.ui.BaseWebAuthorizeActivity;

public final class AuthorizeClickListener implements View.OnClickListener {
    public final int mode;
    public final BaseWebAuthorizeActivity activity;

    public AuthorizeClickListener(BaseWebAuthorizeActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        BaseWebAuthorizeActivity activity = this.activity;
        activity.f(null, this.mode);
    }
}
