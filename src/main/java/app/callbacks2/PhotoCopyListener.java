package app.callbacks2;

import android.graphics.Bitmap;
import android.view.PixelCopy;

import com.lorneno.remotecamera.CallActivity;
import com.lorneno.remotecamera.R;

import app.media.CommonUtils;

/**
 * Receives the result of a PixelCopy from the remote video into bitmap.
 */
public final class PhotoCopyListener implements PixelCopy.OnPixelCopyFinishedListener {
    public final CallClickListener activityHolder;
    public final Bitmap bitmap;

    public PhotoCopyListener(CallClickListener activityHolder, Bitmap bitmap) {
        this.activityHolder = activityHolder;
        this.bitmap = bitmap;
    }

    @Override
    public void onPixelCopyFinished(int copyResult) {
        CallActivity owner = activityHolder.activity;
        // Only on success does bitmap hold the copied pixels and get saved; any other result
        // shows a failure toast.
        if (copyResult == PixelCopy.SUCCESS) {
            owner.saveBitmap(bitmap, true);
        } else {
            CommonUtils.showToast(owner, owner.getString(R.string.take_a_photo_failed_from_remote_video));
        }
    }
}
