/*
 * Receives the result of a barcode scan started from the main activity. A cancelled scan shows a
 * toast saying why, and a successful one stores the scanned text on the activity, then applies it.
 */
package app.callbacks2;

import android.content.Intent;

import androidx.activity.result.ActivityResultCallback;

import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.R;

import com.journeyapps.barcodescanner.ScanIntentResult;
import app.media.CommonUtils;

public final class ScanResultCallback implements ActivityResultCallback<ScanIntentResult> {
    public final MainActivity activity;

    public ScanResultCallback(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(final ScanIntentResult result) {
        // No contents means no code was read. When the original intent exists but lacks the
        // missing-permission extra, nothing is shown or logged.
        if (result.getContents() == null) {
            final Intent intent = result.getOriginalIntent();
            if (intent == null) {
                activity.logger.info("MainActivity", " Cancelled scan");
                CommonUtils.showToast(activity, activity.getString(R.string.cancelled));
            } else if (intent.hasExtra("MISSING_CAMERA_PERMISSION")) {
                activity.logger.info("MainActivity", " Cancelled scan due to missing camera permission");
                CommonUtils.showToast(activity, activity.getString(R.string.Cancelled_due_to_missing_camera_permission));
            }
        } else {
            activity.logger.info("MainActivity", " Scan sucess!");
            try {
                // If storing the text or showing the success message throws, the user is asked to
                // scan a QR code and applyScanResult is skipped.
                try {
                    activity.scanResult = result.getContents();
                    CommonUtils.showMessageOnUiThread(activity, "扫码成功！");
                } catch (final Exception e) {
                    CommonUtils.showToast(activity, activity.getString(R.string.please_scan_qr_code));
                    return;
                }

                activity.applyScanResult(true, false);
            } catch (final Exception e) {
                e.printStackTrace();
                activity.logger.logError("MainActivity", e.getMessage(), activity);
            }
        }
    }
}
