package app.media;

import com.lorneno.remotecamera.alilogin.OneKeyLoginActivity;

/** Helpers for screens after a failed request. */
public final class ActivityHelper {
    private ActivityHelper() {
    }

    /** Takes down the one-key login's loading state (dialog and the SDK's loading view). */
    public static void handleError(final OneKeyLoginActivity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                }
                if (activity.authHelper != null) {
                    activity.authHelper.hideLoginLoading();
                }
            }
        });
    }
}
