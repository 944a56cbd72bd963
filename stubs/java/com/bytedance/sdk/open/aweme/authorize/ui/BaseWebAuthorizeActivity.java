// Stand-in for the Douyin open SDK (com.bytedance.sdk.open.aweme; served only from ByteDance's own
// repository): the web authorisation page, with the fields and methods the app's page callbacks use
// (web view b, loading view e, error code f, loading flag g, error-shown flag i, context j, error code
// a_5 for the error view).
package com.bytedance.sdk.open.aweme.authorize.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

public class BaseWebAuthorizeActivity extends Activity {
    public WebView b;
    public View e;
    public int f;
    public boolean g;
    public boolean i;
    public Context j = this;
    public int a_5;

    /** Shows the loading view. */
    public void e() {
        if (e != null) {
            e.setVisibility(View.VISIBLE);
        }
    }

    /** Ends the authorisation with the given error code, e.g. -2 when the user cancels. */
    public void f(Object request, int errorCode) {
        f = errorCode;
        finish();
    }

    /** Shows the error state: the page and the loading view are hidden. */
    public void i(int errorCode) {
        if (b != null) {
            b.setVisibility(View.INVISIBLE);
        }
        if (e != null) {
            e.setVisibility(View.GONE);
        }
    }
}
