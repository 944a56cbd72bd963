/*
 * One item-click listener shared by three screens and chosen by kind: 0 dismisses a DislikeDialog,
 * 1 opens a cloud-file entry in CloudFileActivity, and any other value selects a plan in
 * OrderActivity. The target is cast to the type that matches the kind, so a mismatched pair fails
 * with ClassCastException at click time.
 */
package app.clicks;

import android.view.View;
import android.widget.AdapterView;

import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.netdisk.CloudFileActivity;
import com.lorneno.remotecamera.pay.OrderActivity;

import logging.Logger2;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

public final class ItemClickHandler implements AdapterView.OnItemClickListener {

    public final Object target;
    /**
     * Selects the branch in onItemClick; every value other than 0 and 1 takes the OrderActivity
     * path.
     */
    public final int kind;

    public ItemClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (this.kind) {
            case 0:
                ((DislikeDialog) this.target).dismiss();
                break;

            case 1:
                CloudFileActivity activity = (CloudFileActivity) this.target;
                activity.touchMode = position;
                ArrayList items = activity.fileItems;
                // Row maps must hold the path, filename, isdir and fs_id keys; a missing key makes
                // toString throw NullPointerException.
                Map item = (Map) items.get(position);
                activity.currentFilePath = item.get("path").toString();
                activity.currentFileName = item.get("filename").toString();
                activity.currentFileUrl = item.get("isdir").toString();
                String fsId = item.get("fs_id").toString();
                // Compared as a string, so the isdir value must render as exactly "1"; any other
                // value, such as "0", is handled as a file.
                if (activity.currentFileUrl.equals("1")) {
                    // a directory: reload the list with its content
                    if (items != null) {
                        items.clear();
                    }

                    try {
                        activity.listFiles(activity.currentFilePath);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        String message = e.getMessage();
                        Logger2.showError(activity.tag, message, activity);
                    }
                } else {
                    // For a file, the previous image is cleared and the preview layout is shown in
                    // place of the list part before the metadata for fs_id is requested.
                    activity.showImageView.setImageDrawable(null);
                    activity.showImageView.setVisibility(View.VISIBLE);
                    activity.partLayout.setVisibility(View.GONE);
                    activity.backLayout.setVisibility(View.VISIBLE);
                    activity.setFullScreenMode(false);
                    activity.requestFileMetas(fsId);
                }
                break;
            default:
                OrderActivity order = (OrderActivity) this.target;
                order.selectedPosition = position;
                order.vipInfoAdapter.itemSelected = position;
                AdapterView grid = order.vipInfoGrid;
                if (grid != null) {
                    int count = grid.getChildCount();

                    // Every visible cell is first reset to the plain corner shape and then only
                    // the clicked view gets the colored shape, so exactly one visible cell looks
                    // selected.
                    for (int index = 0; index < count; ++index) {
                        order.vipInfoGrid.getChildAt(index)
                                .setBackground(order.getApplicationContext().getResources()
                                .getDrawable(R.drawable.shape_corner));
                    }
                }

                view.setBackground(order.getResources().getDrawable(R.drawable.shaper_coner_color));
                // The selection is saved after both position fields are updated, using the clicked
                // view.
                order.saveCartSelection(view);
                break;
        }
    }


}
