/*
 * Supplies rows to an Android list or grid from one of three sources picked by a type code: 0
 * reads the room list of MainActivity, 1 stands for a DislikeDialog, and any other code reads the
 * file items of CloudFileActivity. getCount, getItem and getView each switch on the same code and
 * cast source to the matching class, so the code and the object must agree or a ClassCastException
 * follows. Room and file rows reuse recycled views through holders stored as view tags, while
 * dislike rows are built fresh on each call.
 */
package app.callbacks2;

import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.netdisk.CloudFileActivity;
import com.squareup.picasso.Picasso;

import app.clicks.DislikeDialog;
import app.netdisk.ui.ViewHolder;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多种列表视图共用的适配器。
 */
public final class MultiViewAdapter extends BaseAdapter {
    public final int viewType;
    public final Object source; // 数据源。

    public MultiViewAdapter(int type, Object source) {
        super();
        this.viewType = type;
        this.source = source;
    }

    @Override
    public int getCount() {
        switch (viewType) {
            case 0:
                return ((MainActivity)source).roomList.size();
            case 1:
                // Type 1 reports no rows, so a list using this adapter asks getView for none of
                // them.
                return 0;
            default:
                return ((CloudFileActivity)source).fileItems.size();
        }
    }

    @Override
    public Object getItem(int i) {
        switch (viewType) {
            case 0:
                return ((MainActivity)source).roomList.get(i);
            case 1:
                return null;
            default:
                return ((CloudFileActivity)source).fileItems.get(i);
        }
    }

    @Override
    public long getItemId(int i) {
        switch (viewType) {
            case 0:
            default:
                return i;
            case 2:
                return i;
            case 1:
                return i;
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        switch (viewType) {
            case 0:
                MainActivity mainActivity = (MainActivity) source;
                CameraViewHolder holder = new CameraViewHolder();
                // A new row is inflated and its views looked up once; the holder is kept as the
                // view's tag so a recycled row skips the findViewById calls.
                if (view == null) {
                    view = mainActivity.getLayoutInflater().inflate(R.layout.view_camera_grid_list, null);
                    holder.roomCodeView = view.findViewById(R.id.tvRoomCode);
                    holder.roomNameView = view.findViewById(R.id.tvRoomName);
                    holder.onlineView = view.findViewById(R.id.tvIsOnline);
                    holder.cameraImageView = view.findViewById(R.id.ivCameraImage);
                    holder.aiMessageView = view.findViewById(R.id.tvAIMessage);
                    view.setTag(holder);
                } else {
                    holder = (CameraViewHolder) view.getTag();
                }
                // Username, password and topicid of the room are packed into JSON and stored as
                // the text of an invisible view, so the row itself carries them. A JSONException
                // is logged and whatever was put so far is still stored.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("username", mainActivity.roomList.get(i).get("username").toString());
                    jsonObject.put("password", mainActivity.roomList.get(i).get("password").toString());
                    jsonObject.put("topicid", mainActivity.roomList.get(i).get("topicid").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    mainActivity.logger.logError("MainActivity", e.getMessage(), mainActivity);
                }
                holder.roomCodeView.setText(jsonObject.toString());
                holder.roomCodeView.setVisibility(View.INVISIBLE);
                if (mainActivity.roomList.get(i).get("room_name") != null) {
                    holder.roomNameView.setText(mainActivity.roomList.get(i).get("room_name").toString());
                }
                // is_online holds display text; only the two values 在线 and 离线 get an icon filter
                // and colours below.
                String onlineStatus = mainActivity.roomList.get(i).get("is_online").toString();
                holder.onlineView.setText(onlineStatus);
                String roomName = mainActivity.roomList.get(i).get("room_name").toString();
                // The two add-phone entries are action rows rather than cameras: they get the add
                // icon, no grey filter and no AI text.
                if (roomName.equals(mainActivity.getString(R.string.add_mobile_phone))
                        || roomName.equals(mainActivity.getString(R.string.add_mobile_phone_by_input))) {
                    holder.cameraImageView.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.add_gold_45x2));
                    holder.cameraImageView.setColorFilter(null);
                    holder.aiMessageView.setText("");
                } else {
                    holder.cameraImageView.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.logo_dog45x2));
                    if (onlineStatus.equals("在线")) {
                        holder.cameraImageView.setColorFilter(null);
                        holder.aiMessageView.setText("AI报警中...");
                    } else if (onlineStatus.equals("离线")) {
                        // Saturation 0 turns the offline camera icon greyscale; the online branch
                        // removes the filter so a recycled row does not stay grey.
                        ColorMatrix matrix = new ColorMatrix();
                        matrix.setSaturation(0);
                        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(
                                matrix);
                        holder.cameraImageView.setColorFilter(filter);
                        holder.aiMessageView.setText("AI报警停止");
                    } else {
                        holder.aiMessageView.setText("");
                    }
                    // Text colours are set in a second pass over the same status; any other status
                    // only clears the AI text and keeps the colours the reused view already had.
                    if (onlineStatus.equals("在线")) {
                        holder.onlineView.setTextColor(Color.parseColor("#08C060"));
                        holder.aiMessageView.setText("AI报警中...");
                        holder.aiMessageView.setTextColor(Color.parseColor("#08C060"));
                    } else if (onlineStatus.equals("离线")) {
                        holder.onlineView.setTextColor(Color.parseColor("#6A6A6A"));
                        holder.aiMessageView.setText("AI报警停止");
                        holder.aiMessageView.setTextColor(Color.parseColor("#6A6A6A"));
                    } else {
                        holder.aiMessageView.setText("");
                    }
                }
                return view;
            case 1:
                // Each dislike row is a new TextView showing the filter word's name, centred in
                // black with 40 px padding on every side.
                FilterWord filterWord = (FilterWord) getItem(i);
                TextView textView = new TextView(((DislikeDialog)source).getContext());
                textView.setPadding(40, 40, 40, 40);
                textView.setTextColor(Color.BLACK);
                textView.setGravity(Gravity.CENTER);
                textView.setText(filterWord.getName());
                this.notifyDataSetChanged();
                return textView;
            default:
                // File rows follow the same holder reuse as room rows, using the view_cloud_file
                // layout.
                ViewHolder fileHolder = new ViewHolder();
                CloudFileActivity cloudActivity = (CloudFileActivity) source;
                if (view == null) {
                    view = cloudActivity.getLayoutInflater().inflate(R.layout.view_cloud_file, null);
                    fileHolder.nameView = view.findViewById(R.id.tvCloudFolderName);
                    fileHolder.dateView = view.findViewById(R.id.tvFolderCreateDate);
                    fileHolder.sizeView = view.findViewById(R.id.tvSize);
                    fileHolder.thumbView = view.findViewById(R.id.ivICON);
                    view.setTag(fileHolder);
                } else {
                    fileHolder = (ViewHolder) view.getTag();
                }
                fileHolder.nameView.setText(((Map) cloudActivity.fileItems.get(i)).get("filename").toString());
                // createdate is in seconds, so it is multiplied by 1000 for Date, which takes
                // milliseconds; 90 becomes 90000. The text is formatted in the device's default
                // time zone.
                long createDate = new Long(((Map) cloudActivity.fileItems
                        .get(i)).get("createdate").toString());
                String format = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(createDate * 1000));
                fileHolder.dateView.setText(format);
                String isDir = ((Map) cloudActivity.fileItems.get(i)).get("isdir").toString();
                // Only "1" marks a folder. Folders clear sizeView, so a recycled row shows no
                // size left from a file.
                if (isDir.equals("1")) {
                    fileHolder.thumbView.setImageResource(R.drawable.folder001);
                    fileHolder.sizeView.setText("");
                } else {
                    // size is divided by 1000 to give KB with two decimals; e.g. 123456 becomes
                    // 123.456 and shows as 123.46KB.
                    Double fileSizeKB = Double.parseDouble(((Map) cloudActivity.fileItems.get(i)).get("size").toString()) / 1000.00;
                    fileHolder.sizeView.setText(String.format("%.2f", fileSizeKB) + "KB");
                    String icon = ((Map) cloudActivity.fileItems.get(i)).get("icon").toString();
                    // If the icon text is not a valid URL the exception is printed and iconUrl
                    // stays null, which String.valueOf turns into the text null before Picasso is
                    // given it.
                    URL iconUrl = null;
                    try {
                        iconUrl = new URL(icon);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    Picasso.get().load(String.valueOf(iconUrl)).into(fileHolder.thumbView);
                    // Picasso loads asynchronously, so these 80 px limits are already set on the
                    // view when the image arrives.
                    fileHolder.thumbView.setMaxHeight(80);
                    fileHolder.thumbView.setMaxWidth(80);
                }
                return view;
        }
    }
}
