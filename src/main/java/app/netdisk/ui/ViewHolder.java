/*
 * Groups the thumbnail, name, size and date views of one file row.
 */
package app.netdisk.ui;

import android.widget.ImageView;
import android.widget.TextView;

public final class ViewHolder {

    public ImageView thumbView;
    public TextView nameView;
    public TextView sizeView;
    public TextView dateView;
}
