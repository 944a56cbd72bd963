/*
 * Runnable for a CallActivity. Action 0 renders url into a 200 by 200 bitmap through
 * AppHelper.qrCode and shows it in qrCodeImage. Any other id marks the call closed; the check
 * makes a repeated run change nothing.
 */
package app.callbacks2;

import android.graphics.Bitmap;

import com.lorneno.remotecamera.CallActivity;

public final class CallThumbnailTask implements Runnable {
    public final int actionId;
    public final CallActivity activity;
    public final String url;

    public CallThumbnailTask(CallActivity callActivity, String url, int actionId) {
        this.actionId = actionId;
        this.activity = callActivity;
        this.url = url;
    }

    @Override
    public final void run() {
        switch (actionId) {
            case 0:
                Bitmap bitmap = com.bumptech.glide.AppHelper.qrCode(200, 200, url);
                activity.qrCodeImage.setImageBitmap(bitmap);
                break;
            default:
                if (!activity.isCallClosed) {
                    activity.isCallClosed = true;
                }
                break;
        }
    }
}
