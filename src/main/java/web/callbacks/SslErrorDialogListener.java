/*
 * Answers the SSL warning dialog that AuthWebViewClient builds for a BaseWebAuthorizeActivity. It
 * cancels the pending SslErrorHandler when there is one, then calls i(a_5) and sets i. These are
 * the same steps AuthWebViewClient takes when the dialog cannot be shown.
 */
package web.callbacks;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

import com.bytedance.sdk.open.aweme.authorize.ui.BaseWebAuthorizeActivity;

public final class SslErrorDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final BaseWebAuthorizeActivity activity;
    public final SslErrorHandler handler;

    public SslErrorDialogListener(BaseWebAuthorizeActivity activity, SslErrorHandler handler, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        var mActivity = activity;
        var handler = this.handler;
        // Both buttons cancel the request
        switch (kind) {
            case 0:
            default: {
                // The handler may be null, and then only the activity state changes.
                if (handler != null) {
                    handler.cancel();
                }
                mActivity.i(mActivity.a_5);
                // Once i is set, AuthWebViewClient.onPageFinished no longer shows b.
                mActivity.i = true;
                break;
            }
        }
    }
}
