/*
 * On dialog confirm, renames the room at index in MainActivity.roomList by replacing its entry
 * with a rebuilt map, then refreshes the displayed list and persists it. The entry must already
 * hold topicid, username and password, because each is read with toString and a missing one
 * throws.
 */
package app.callbacks2;

import android.content.DialogInterface;
import android.widget.EditText;

import com.lorneno.remotecamera.MainActivity;

import app.media.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public final class RoomNameSaveListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int index;
    public final EditText nameInput;

    public RoomNameSaveListener(MainActivity activity, int index, EditText nameInput) {
        this.activity = activity;
        this.index = index;
        this.nameInput = nameInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 删除原来map里的值
        Map<String, Object> map = activity.roomList.get(index);
        // Only a null entry is skipped. An index outside the list has already thrown from get
        // above.
        if (map != null) {
            String inputName = nameInput.getText().toString();
            Map<String, Object> newMap = new HashMap<>();
            // Stored in seconds, the same unit AddTimeComparator parses, so the rename counts as a
            // fresh add.
            newMap.put("add_time", System.currentTimeMillis() / 1000);
            newMap.put("room_name", inputName);
            newMap.put("topicid", map.get("topicid").toString());
            newMap.put("username", map.get("username").toString());
            newMap.put("password", map.get("password").toString());
            // 清空抓拍照片
            newMap.put("camera_image", "");
            // 设备改名，改为离线状态
            newMap.put("is_online", "离线");
            // An existing clientid is kept as text; an entry without one gets a newly generated
            // id.
            if (map.get("clientid") != null) {
                newMap.put("clientid", map.get("clientid").toString());
            } else {
                newMap.put("clientid", CommonUtils.generateClientId());
            }

            // 删除
            activity.roomList.remove(index);
            // 新增
            activity.roomList.add(newMap);
            // The old entry has been removed by index before the append, so the renamed room has
            // moved from index to the end of the list when the display refreshes and the list is
            // saved.
            activity.refreshRoomList();
            // 磁盘化
            activity.saveRoomList(false);
        }
    }
}
