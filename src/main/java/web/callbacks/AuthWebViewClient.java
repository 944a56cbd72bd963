/*
 * A WebViewClient that switches on kind. With kind 0 it updates the state of a
 * BaseWebAuthorizeActivity while pages load: a start resets f and sets g, a finish clears g and
 * may hide e and show b, load and SSL errors call i(a_5) and set i, and every URL is loaded inside
 * b. With any other kind it defers to the base class, except that http and https URLs are first
 * offered to PayTask.payInterceptorWithUrl. The one-argument constructor picks kind 1.
 */
package web.callbacks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.HttpHelper;
import com.bytedance.sdk.open.aweme.R$string;
import com.bytedance.sdk.open.aweme.authorize.ui.BaseWebAuthorizeActivity;

import app.callback2.MultiCallback;

/**
 * kind 0 serves the authorize page of a BaseWebAuthorizeActivity,
 * any other kind serves the Alipay H5 pay page.
 */
public final class AuthWebViewClient extends WebViewClient {
    /**
     * Each callback branches on this value.
     */
    public int kind;
    /**
     * Each kind 0 branch casts this to BaseWebAuthorizeActivity, so kind 0 needs that type. Other
     * kinds pass it only to PayTask.
     */
    public final Activity activity;

    public AuthWebViewClient(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    public AuthWebViewClient(Activity activity) {
        this(activity, 1);
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        switch (kind) {
            case 0: {
                BaseWebAuthorizeActivity mActivity = (BaseWebAuthorizeActivity) activity;
                // g is cleared on every finish, so the next onPageStarted passes its g check and
                // resets f again.
                mActivity.g = false;
                // e is hidden only when b exists and reports progress 100. b is then shown only if
                // f is still 0 and i is unset.
                if (mActivity.b != null && mActivity.b.getProgress() == 100) {
                    mActivity.e.setVisibility(View.GONE);
                    // For example, after onReceivedError sets f to -2 and i to true, a later
                    // finish at progress 100 hides e but does not show b.
                    if (mActivity.f == 0 && !mActivity.i) {
                        mActivity.b.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
            default:
                super.onPageFinished(webView, url);
                break;
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (kind) {
            case 0: {
                BaseWebAuthorizeActivity mActivity = (BaseWebAuthorizeActivity) activity;
                // Because of the g check, repeated starts before the next finish reset f and show
                // e only once.
                if (!mActivity.g) {
                    // Resetting f to 0 lets onPageFinished show b for this load, unless i was
                    // already set.
                    mActivity.f = 0;
                    mActivity.g = true;
                    mActivity.e.setVisibility(View.VISIBLE);
                }
                break;
            }
            default:
                super.onPageStarted(view, url, favicon);
                break;
        }
    }

    @Override
    public final void onReceivedError(WebView webView, int errCode, String description, String failingUrl) {
        switch (kind) {
            case 0: {
                BaseWebAuthorizeActivity mActivity = (BaseWebAuthorizeActivity) activity;
                // Any nonzero code stored here keeps onPageFinished from showing b.
                mActivity.f = errCode;
                mActivity.i(mActivity.a_5);
                // i is never cleared in this class, so even after a later onPageStarted resets f,
                // onPageFinished keeps b hidden.
                mActivity.i = true;
                break;
            }
            default:
                super.onReceivedError(webView, errCode, description, failingUrl);
                break;
        }
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
        switch (kind) {
            case 0: {
                BaseWebAuthorizeActivity mActivity = (BaseWebAuthorizeActivity) activity;
                try {
                    // j is the context for the dialog and for every message string.
                    AlertDialog alertDialog = new AlertDialog.Builder(mActivity.j).create();
                    // This generic message is used for primary errors without their own case, such
                    // as SSL_DATE_INVALID or SSL_INVALID.
                    String message = mActivity.j.getString(R$string.aweme_open_ssl_error);
                    switch (sslError.getPrimaryError()) {
                        case SslError.SSL_EXPIRED:
                            message = mActivity.j.getString(R$string.aweme_open_ssl_expired);
                            break;
                        case SslError.SSL_IDMISMATCH:
                            message = mActivity.j.getString(R$string.aweme_open_ssl_mismatched);
                            break;
                        case SslError.SSL_NOTYETVALID:
                            message = mActivity.j.getString(R$string.aweme_open_ssl_notyetvalid);
                            break;
                        case SslError.SSL_UNTRUSTED:
                            message = mActivity.j.getString(R$string.aweme_open_ssl_untrusted);
                            break;
                    }
                    // The continue prompt is added to whichever message was chosen.
                    message += mActivity.j.getString(R$string.aweme_open_ssl_continue);
                    alertDialog.setTitle(R$string.aweme_open_ssl_warning);
                    alertDialog.setTitle(message);
                    // The positive button gets kind 0 and the negative button kind 1. Neither path
                    // calls handler.proceed.
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, mActivity.j.getString(R$string.aweme_open_ssl_ok), new SslErrorDialogListener(mActivity, handler, 0));
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mActivity.j.getString(R$string.aweme_open_ssl_cancel), new SslErrorDialogListener(mActivity, handler, 1));
                    // Touches outside the dialog do not dismiss it.
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                } catch (Exception e) {
                    // If building or showing the dialog throws, the request is cancelled directly
                    // and the same state is set as in onReceivedError.
                    if (handler != null) {
                        handler.cancel();
                    }
                    mActivity.i(mActivity.a_5);
                    mActivity.i = true;
                }
                break;
            }
            default:
                super.onReceivedSslError(webView, handler, sslError);
                break;
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        switch (kind) {
            case 0: {
                BaseWebAuthorizeActivity mActivity = (BaseWebAuthorizeActivity) activity;
                // e() runs before every navigation, and the URL always loads in b, not in the
                // webView argument. Returning true stops the WebView from loading it itself.
                mActivity.e();
                mActivity.b.loadUrl(url);
                return true;
            }
            default:
                // Only URLs starting with http reach PayTask or the WebView. Other schemes are
                // dropped, because true is returned for them too.
                if (url.startsWith("http") || url.startsWith("https")) {
                    PayTask alipay = new PayTask(activity);
                    // The callback receives this client, the WebView and code 21.
                    boolean isIntercepted = alipay.payInterceptorWithUrl(url, true, new MultiCallback(this, webView, 21));
                    // A URL that PayTask does not take loads in the same WebView.
                    if (!isIntercepted) {
                        webView.loadUrl(url);
                    }
                }
                return true;
        }
    }
}
