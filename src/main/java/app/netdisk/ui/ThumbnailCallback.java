package app.netdisk.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorneno.remotecamera.netdisk.CloudFileActivity;

/**
 * Picasso load result handler (TaskRunnable kind 9) that sizes showImageView to suit the loaded
 * bitmap.
 */
public final class ThumbnailCallback {
    
    public final CloudFileActivity activity;

    public ThumbnailCallback(CloudFileActivity cloudFileActivity) {
        this.activity = cloudFileActivity;
    }

    // Landscape images are cropped to the full width; others fit inside the view.
    public final void showBitmap(Bitmap bitmap) {
        final CloudFileActivity cloudFileActivity = this.activity;
        if (bitmap.getWidth() > bitmap.getHeight()) {
            cloudFileActivity.showImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Landscape images fill the width with a wrapped height. Square images take the else
            // branch.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            cloudFileActivity.showImageView.setLayoutParams(layoutParams);
        } else {
            cloudFileActivity.showImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            cloudFileActivity.showImageView.setLayoutParams(layoutParams);
        }
        cloudFileActivity.showImageView.setImageBitmap(bitmap);
    }
}
