/*
 * Handles the replies of two chained HTTP calls that add another phone's MQTT account. With a mode
 * other than 1, the target is an AddMobileClickListener. A successful query with exactly one
 * account appends its localtopicid to the screen's topicList and posts the save request with a
 * mode 1 callback. With mode 1, the target is the AddMobileActivity, and a successful save appends
 * a room to the JSON room list in preferences and moves on to MainActivity. onError and every
 * non-success reply show a message, and all of them except onError in mode 1 make the submit
 * button visible again.
 */
package app.netdisk.ui;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.setting.AddMobileActivity;

import java.util.HashMap;

import http.HttpCallback;
import app.listener.AddMobileClickListener;
import logging.Logger2;
import app.media.CommonUtils;
import util.AppPrefUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// HTTP callback for saving (mode 1) or querying (other modes) the MQTT account.
public final class MqttAccountCallback implements HttpCallback {
    /**
     * 1 handles the save reply; any other value handles the query reply. The mode also decides
     * which type target is cast to.
     */
    public final int mode;
    /**
     * Holds an AddMobileActivity in mode 1 and an AddMobileClickListener otherwise.
     * DownloadProgressTask instead reads it as a CloudFileClickListener.
     */
    public final Object target;
    /**
     * In mode 1 this value becomes both room_code and topicid of the stored room.
     */
    public final String topic;
    public final String username;
    public final String password;

    public MqttAccountCallback(int mode, String topic, String username, String password, Object comboTarget) {
        this.mode = mode;
        this.target = comboTarget;
        this.topic = topic;
        this.username = username;
        this.password = password;
    }

    @Override
    public final void onError(Exception e) {
        // onError logs a fixed text and shows a toast through showMessageOnUiThread. Only the
        // query path also shows the submit button again.
        switch (this.mode) {
            case 1: {
                AddMobileActivity addMobActivity = (AddMobileActivity) target;
                Logger2.log("AddMobileActivity", "save_mqtt_account_by_user_pwd failed");
                CommonUtils.showMessageOnUiThread(addMobActivity, "保存失败，请检查用户名和密码是否正确！");
                break;
            }

            default: {
                AddMobileClickListener addMobListener = (AddMobileClickListener) target;
                Logger2.log("AddMobileActivity", "query_mqtt_account_by_user_pwd failed");
                AddMobileActivity addMobActivity = addMobListener.activity;
                CommonUtils.showMessageOnUiThread(addMobActivity, "查询失败，请检查用户名和密码是否正确！");
                addMobActivity.submitButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void onResponse(String response) throws JSONException {
        switch(this.mode) {
            case 1: {
                JSONObject result = new JSONObject(response);
                // getString throws JSONException when "code" is missing; any other value than
                // "success" shows the save failure and the submit button again.
                if (result.getString("code").equals("success")) {
                    AddMobileActivity addMobActivity = (AddMobileActivity)target;
                    Logger2.log("AddMobileActivity", "save_mqtt_account_by_user_pwd success");
                    // A missing room list starts as an empty JSON array. A stored value that is
                    // not valid JSON makes the JSONArray constructor throw JSONException out of
                    // onResponse.
                    String roomListJson = addMobActivity.prefs.getString(
                            addMobActivity.getString(R.string.key_room_list), null);
                    if (roomListJson == null) {
                        roomListJson = "[]";
                    }
                    JSONArray roomList = new JSONArray(roomListJson);
                    JSONObject room = new JSONObject();
                    // add_time is elapsedRealtimeNanos, the time since boot in nanoseconds, not
                    // wall-clock time.
                    room.put("add_time", SystemClock.elapsedRealtimeNanos());
                    room.put("room_code", this.topic);

                    // Every "1" in the template becomes the number of this room: the list size
                    // counted before it is added, plus one. An empty list gives 1.
                    String roomName =
                            addMobActivity.getString(
                                    R.string.nameless_mobile_phone)
                                    .replace("1", String.valueOf(roomList.length() + 1));
                    room.put("room_name", roomName);
                    room.put("topicid", this.topic);
                    room.put("username", this.username);
                    room.put("password", this.password);
                    // A new room starts with an empty camera image, the offline status text and a
                    // freshly generated client id.
                    room.put("camera_image", "");
                    room.put("is_online", "离线");
                    room.put("clientid", CommonUtils.generateClientId());
                    // put appends the room at the end of the array. The whole list is then written
                    // back with apply(), which saves asynchronously.
                    roomList.put(room);
                    addMobActivity.prefsEditor
                            .putString(addMobActivity.getString(R.string.key_room_list), roomList.toString())
                            .apply();
                    CommonUtils.showMessageOnUiThread(addMobActivity, "保存成功！");
                    // After a successful save, MainActivity is started and this screen is
                    // finished.
                    addMobActivity.startActivity(
                            new Intent(addMobActivity, MainActivity.class));
                    addMobActivity.finish();
                } else {
                    AddMobileActivity addMobActivity = (AddMobileActivity) target;
                    CommonUtils.showMessageOnUiThread(addMobActivity, "保存失败，请检查用户名和密码是否正确！");
                    addMobActivity.submitButton.setVisibility(View.VISIBLE);
                }
                break;
            }

            default: {
                JSONObject result = new JSONObject(response);
                if (result.getString("code").equals("success")) {
                    AddMobileClickListener addMobListener = (AddMobileClickListener)target;
                    Logger2.log("AddMobileActivity", "query_mqtt_account_by_user_pwd success");
                    // data is itself JSON text holding an object. Its length counts the accounts
                    // found, and the single account is read under the key "0".
                    String data = result.getString("data");
                    JSONObject accounts = new JSONObject(data);
                    int count = accounts.length();
                    // Only exactly one match continues. Zero or several matches give the same
                    // query failure and show the submit button again.
                    if (count == 1) {
                        String localTopicId =
                                new JSONObject(accounts.getString(String.valueOf(0)))
                                        .getString("localtopicid");
                        String topic = this.topic;
                        String username = this.username;
                        String password = this.password;
                        // localTopicId is added to the comma-joined topicList; an empty topicList
                        // becomes localTopicId alone.
                        if (!addMobListener.activity.topicList.equals("")) {
                            AddMobileActivity activity = addMobListener.activity;
                            activity.topicList =
                                    AppPrefUtils.appendToString(
                                            new StringBuilder(),
                                            activity.topicList,
                                            "," + localTopicId);
                        } else {
                            addMobListener.activity.topicList = localTopicId;
                        }

                        // The save request's URL comes from the save_mqtt_account_by_user_pwd
                        // string resource.
                        String save_mqtt_account = addMobListener
                                .activity
                                .getString(R.string.save_mqtt_account_by_user_pwd);

                        // inputusername takes this callback's topic (the entered username);
                        // localusername and clientid are this phone's stored ones.
                        HashMap<String, String> requestData = new HashMap<String, String>();
                        requestData.put("inputusername", topic);
                        requestData.put("inputpassword", password);
                        requestData.put("localusername", addMobListener.activity.username);
                        requestData.put("clientid", addMobListener.activity.storedClientId);
                        requestData.put("topic_list_str", addMobListener.activity.topicList);

                        // The save callback receives shifted fields: its topic is localTopicId,
                        // its username this topic and its password the entered one (as a scanned
                        // QR code gives it), and the stored room gets those values.
                        HttpCallback httpCallback = new MqttAccountCallback(1, localTopicId, topic, password, addMobListener.activity);

                        // The save is posted from inside this reply, so the two calls run in
                        // sequence, and the save's outcome arrives in the new mode 1 callback.
                        com.bumptech.glide.HttpHelper.post(
                                save_mqtt_account,
                                requestData,
                                httpCallback);
                    } else if (count == 0) {
                        CommonUtils.showMessageOnUiThread(
                                addMobListener.activity, "查询失败，请检查用户名和密码是否正确！");
                        addMobListener.activity.submitButton.setVisibility(View.VISIBLE);
                    } else {
                        CommonUtils.showMessageOnUiThread(addMobListener.activity, "查询失败，请检查用户名和密码是否正确！");
                        addMobListener.activity.submitButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A non-success code on the query also shows the failure and makes the submit
                    // button visible again.
                    AddMobileActivity addMobActivity = ((AddMobileClickListener) target).activity;
                    CommonUtils.showMessageOnUiThread(addMobActivity, "查询失败，请检查用户名和密码是否正确！");
                    addMobActivity.submitButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
