/*
 * Handles the server reply to saving a device topic. On code "success" it inserts or replaces the
 * room entry for topicId in activity.roomList. It then either posts UiTask 11 to the UI thread and
 * stops, or, when activity.readyToStart is set, builds a CallActivity intent from the auth and
 * resolution settings, saves settings, launches it and finishes MainActivity. A "failed" reply
 * logs the server's info, and any other code is ignored. Request errors are only logged.
 */
package app.callbacks2;

import android.content.Intent;

import com.lorneno.remotecamera.CallActivity;
import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.R;

import util.AppPrefUtils;
import app.media.CommonUtils;
import http.HttpCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class SaveDeviceTopicCallback implements HttpCallback {
    public final MainActivity activity;
    public final String topicId;
    public final String username;
    public final String password;
    public final String authInfo;
    /**
     * When true, a successful reply ends with the UiTask post instead of the CallActivity launch.
     */
    public final boolean postToUi;

    public SaveDeviceTopicCallback(MainActivity activity, String topicId, String username, String password, String authInfo, boolean postToUi) {
        this.activity = activity;
        this.topicId = topicId;
        this.username = username;
        this.password = password;
        this.authInfo = authInfo;
        this.postToUi = postToUi;
    }

    @Override
    public void onError(Exception e) {
        activity.logger.logError("MainActivity", e.getMessage(), activity);
    }

    @Override
    public void onResponse(String s) throws JSONException {
        JSONObject json = new JSONObject(s);
        // A missing code key, or a missing info key on failure, throws JSONException out of
        // onResponse to the caller.
        String code = json.getString("code");
        if (code.equals("success")) {
            activity.logger.logInfo("MainActivity", "save_device_topic_info success");
            boolean isFound = false;
            // Scans the whole list without stopping at a match. Every entry needs a topicid, or
            // toString throws.
            for (Map<String, Object> room : activity.roomList) {
                String roomTopicId = room.get("topicid").toString();
                if (roomTopicId.equals(topicId)) {
                    isFound = true;
                }
            }

            if (!isFound) {
                Map<String, Object> newMap = new HashMap<>();
                newMap.put("add_time", System.currentTimeMillis() / 1000);
                // Every "1" in the resource string becomes the list size minus one, taken before
                // the add: with 3 rooms stored, the new name gets "2".
                String room_name = activity.getString(R.string.nameless_mobile_phone).replace("1", String.valueOf(activity.roomList.size() - 1));
                newMap.put("room_name", room_name);
                newMap.put("topicid", topicId);
                // 记录当前通道房间username & password
                newMap.put("username", username);
                newMap.put("password", password);
                // 创建时为空
                newMap.put("camera_image", "");
                // 新增设备启用时为在线状态
                newMap.put("is_online", "在线");
                newMap.put("clientid", CommonUtils.generateClientId());
                activity.roomList.add(newMap);
            } else {
                String roomName = "";
                String clientId = "";
                // The previous room_name and clientid are carried over (a stored entry without a
                // clientid gets a new one). The replacement resets camera_image and marks the
                // device online.
                for (int i = 0; i < activity.roomList.size(); i++) {
                    Object roomTopicId = activity.roomList.get(i).get("topicid");
                    if (roomTopicId.equals(topicId)) {
                        roomName = activity.roomList.get(i).get("room_name").toString();
                        Object storedClientId = activity.roomList.get(i).get("clientid");
                        clientId = storedClientId == null ? CommonUtils.generateClientId() : storedClientId.toString();
                        activity.roomList.remove(i);
                    }
                }

                // The replacement gets a fresh add_time and this request's credentials, and is
                // appended at the end of the list.
                Map<String, Object> newMap = new HashMap<>();
                newMap.put("add_time", System.currentTimeMillis() / 1000);
                newMap.put("room_name", roomName);
                newMap.put("topicid", topicId);
                newMap.put("username", username);
                newMap.put("password", password);
                newMap.put("camera_image", "");
                newMap.put("is_online", "在线");
                newMap.put("clientid", clientId);
                activity.roomList.add(newMap);
            }

            // A plain substring test: any authInfo containing remote-monitor enables recording.
            final boolean enableRecordVideo = authInfo.contains("remote-monitor");
            if (postToUi) {
                activity.runOnUiThread(new com.bumptech.glide.UiTask(11, this));
                return;
            }

            final String roomKey = activity.roomKey;
            // Without readyToStart, the method ends after the list update.
            if (activity.readyToStart) {
                Intent intent = new Intent();
                intent.setClass(activity, CallActivity.class);
                intent.putExtra("gg_status", activity.ggStatus);
                intent.putExtra("room_key", roomKey);

                intent.putExtra("button_key", activity.getString(R.string.monitor));

                // The TURN server type and the disk-space check are fixed values; alauth carries
                // authIds in its toString form.
                intent.putExtra("ice_server_type", "turn");
                intent.putExtra("check_disk_space", true);
                intent.putExtra("alauth", activity.authIds.toString());
                intent.putExtra("ice_servers_string", activity.iceServersString);

                intent.putExtra("enable_record_video", enableRecordVideo);
                // Two-way monitor video depends on activity.authIds, not on the authInfo
                // argument.
                intent.putExtra("auth_monitor_two_way_video", activity.authIds.contains("remote-monitor"));

                // ai detect 只在 640×480 清晰分辨率下使用！！！
                if (activity.authIds.contains("remote-monitor")) {
                    activity.monitorAiDetect = true;
                    // Reads the saved resolution, falling back to the resource default. "Default"
                    // or an empty value is replaced by 1280 x 720, which is also written back so
                    // later reads see it.
                    String defaultResolution = activity.preferences.getString(
                            activity.getString(R.string.key_video_resolution),
                            activity.getString(R.string.default_video_resolution));
                    if (defaultResolution.equals("Default") ||
                            defaultResolution.equals("")) {
                        activity.preferencesEditor.putString(
                                activity.getString(R.string.key_video_resolution),
                                "1280 x 720")
                                .apply();
                        defaultResolution = "1280 x 720";
                    }
                    // 监视 monitor 状态下的 long & 4k 录像分辨率降级
                    if (!activity.mode.equals(activity.getString(R.string.record))) {
                        if (defaultResolution.equals("1920 x 1080") ||
                                defaultResolution.equals("3840 x 2160")) {
                            defaultResolution = activity.safeResolution;
                        }
                    }
                    // This check comes after the downgrade, so a checked AI box always sends 640 x
                    // 480, and the box's state is saved as the AI detect preference.
                    if (activity.aiDetectCheckBox.isChecked()) {
                        defaultResolution = "640 x 480";
                        AppPrefUtils.saveBoolean(activity, R.string.key_enable_monitor_ai_detect, activity.preferencesEditor, true);
                    } else {
                        AppPrefUtils.saveBoolean(activity, R.string.key_enable_monitor_ai_detect, activity.preferencesEditor, false);
                    }
                    intent.putExtra("use_encode", activity.useEncode);
                    intent.putExtra("resolution", defaultResolution);

                } else {
                    // Without remote-monitor, AI detection is switched off and saved, and the
                    // activity's cameraResolution is sent unchanged.
                    activity.monitorAiDetect = false;
                    AppPrefUtils.saveBoolean(activity, R.string.key_enable_monitor_ai_detect, activity.preferencesEditor, false);
                    intent.putExtra("use_encode", activity.useEncode);
                    intent.putExtra("resolution", activity.cameraResolution);
                }

                // 监视模式下增加 ai detect 选项
                intent.putExtra("auth_monitor_ai_detect", activity.monitorAiDetect);

                // 提前保存设置
                activity.saveSettings();

                // 最后启动
                activity.startActivity(intent);

                // finish comes after startActivity, so MainActivity closes only once the
                // CallActivity launch has been requested.
                activity.finish();
            }
        } else if (code.equals("failed")) {
            String errorInfo = json.getString("info");
            activity.logger.logError("MainActivity", "save_device_topic_info failed! error info : " + errorInfo, activity);
        }
    }
}
