package app.callbacks2;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one row of the main screen's device grid (layout view_camera_grid_list), kept as the
 * row's tag by MultiViewAdapter.
 */
public final class CameraViewHolder {
    public TextView roomCodeView;
    public TextView roomNameView;
    public TextView onlineView;
    public ImageView cameraImageView;
    public TextView aiMessageView;
}
