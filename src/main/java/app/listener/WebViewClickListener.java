package app.listener;

import android.view.View;

import com.lorneno.remotecamera.setting.WebViewActivity;

/**
 * Back arrow (1), back text (0) and title (2) of the web page: go back to the screen named in
 * "from".
 */
public final class WebViewClickListener implements View.OnClickListener {
    public final WebViewActivity activity;
    public final int kind;

    public WebViewClickListener(WebViewActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        activity.returnToSource();
    }
}
