/*
 * Handles the reply to an HTTP request made before a call screen opens. It gathers authorization
 * IDs from the server's JSON into the list it was given, sets the encoding and resolution extras
 * on the prepared intent, starts that intent and finishes the calling activity. The mode chosen at
 * construction picks between two branches that differ in one step: mode 0 may swap in the
 * activity's saved resolution, and any other mode never does. A failed request turns off
 * CrashHandler and logs without starting anything, while a response turns CrashHandler back on.
 */
package app.callbacks2;

import android.content.Intent;

import com.lorneno.remotecamera.CallActivity;
import com.lorneno.remotecamera.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import http.HttpCallback;
import app.media.CrashHandler;

public final class CallAuthCallback implements HttpCallback {
    public final int mode;
    public final CallActivity activity;
    /**
     * Raw list owned by the caller: authid strings are appended to it in place, so IDs already in
     * it count as present and the caller sees every addition.
     */
    public final ArrayList authIds;
    public final Intent intent;

    public CallAuthCallback(final CallActivity activity, final ArrayList authIds, final Intent intent, final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.authIds = authIds;
        this.intent = intent;
    }

    @Override
    public void onError(final Exception e) {
        // Both branches do the same thing: turn off CrashHandler and log the exception against the
        // activity, with no intent started.
        switch (mode) {
            case 0:
                CrashHandler.enabled = false;
                activity.logger.logError("CallActivity", e.getMessage(), e, activity);
                break;
            default:
                CrashHandler.enabled = false;
                activity.logger.logError("CallActivity", e.getMessage(), e, activity);
                break;
        }
    }

    @Override
    public void onResponse(final String response) throws JSONException {
        switch (mode) {
            case 0:
                CrashHandler.enabled = true;

                //response是整个json格式字符串
                JSONObject jsonObj = new JSONObject(response);

                //获取响应的状态信息，判断是否成功
                if (jsonObj.getString("status").equals("success")) {
                    // data arrives as a JSON string and is parsed a second time. Its keys must run
                    // "0", "1", ... up to length-1, because a missing key makes getString throw a
                    // JSONException, which leaves onResponse before the intent is started.
                    String dataStr = jsonObj.getString("data");
                    JSONObject dataJson = new JSONObject(dataStr);
                    activity.logger.debug("CallActivity", "data:" + dataJson);
                    int length = dataJson.length();
                    for (int i = 0; i < length; i++) {
                        String num = dataJson.getString(String.valueOf(i));
                        JSONObject json = new JSONObject(num);
                        //获取到服务器返回的authinfo数组字符串
                        String auth_date = json.getString("authinfo");

                        // authinfo is itself a JSON array string whose elements are JSON object
                        // strings carrying an authid. For example, [{"authid":"a"},{"authid":"a"}]
                        // adds "a" once, since the contains check skips duplicates.
                        JSONArray jsonArray = new JSONArray(auth_date);
                        int jsonArrayLength = jsonArray.length();
                        for (int j = 0; j < jsonArrayLength; j++) {
                            JSONObject obj = new JSONObject(jsonArray.getString(j));
                            String id = obj.getString("authid");
                            if (!authIds.contains(id))
                                authIds.add(id);
                        }
                    }
                }

                // Reached whatever the status was, so a non-success reply leaves authIds as passed
                // in and still launches the intent. Without remote-monitor, the activity's own
                // resolutionSetting is sent.
                if (!authIds.contains("remote-monitor")) {
                    intent.putExtra("use_encode", activity.useEncode);
                    intent.putExtra("resolution", activity.resolutionSetting);
                } else {
                    String savedSetting = activity.preferences.getString(activity.getString(R.string.key_video_resolution),
                            activity.getString(R.string.default_video_resolution));
                    // A stored "Default" maps to "1280 x 720"; any other stored value, such as
                    // "640 x 480", passes through unchanged.
                    String defaultResolution = savedSetting.equals("Default") ? "1280 x 720" : savedSetting;
                    String resolution = defaultResolution;
                    // Only in mode 0: when the record button no longer shows the record label and
                    // savedResolution is not empty, that saved value overrides the preference.
                    if (!activity.recordButtonText.equals(activity.getString(R.string.record)) && !activity.savedResolution.equals("")) {
                        resolution = activity.savedResolution;
                    }
                    intent.putExtra("use_encode", activity.useEncode);
                    intent.putExtra("resolution", resolution);
                }

                activity.startActivity(intent);
                activity.finish();
                break;
            default:
                CrashHandler.enabled = true;

                //response是整个json格式字符串
                JSONObject jsonObject = new JSONObject(response);

                //获取响应的状态信息，判断是否成功
                if (jsonObject.getString("status").equals("success")) {
                    String dataStr = jsonObject.getString("data");
                    JSONObject dataJson = new JSONObject(dataStr);
                    activity.logger.debug("CallActivity", "data:" + dataJson);
                    int length = dataJson.length();
                    for (int i = 0; i < length; i++) {
                        String num = dataJson.getString(String.valueOf(i));
                        JSONObject json = new JSONObject(num);
                        //获取到服务器返回的authinfo数组字符串
                        String auth_date = json.getString("authinfo");

                        JSONArray jsonArray = new JSONArray(auth_date);
                        int jsonArrayLength = jsonArray.length();
                        for (int j = 0; j < jsonArrayLength; j++) {
                            JSONObject obj = new JSONObject(jsonArray.getString(j));
                            String id = obj.getString("authid");
                            if (!authIds.contains(id))
                                authIds.add(id);
                        }
                    }
                }

                if (!authIds.contains("remote-monitor")) {
                    intent.putExtra("use_encode", activity.useEncode);
                    intent.putExtra("resolution", activity.resolutionSetting);
                } else {
                    String savedSetting = activity.preferences.getString(activity.getString(R.string.key_video_resolution),
                            activity.getString(R.string.default_video_resolution));
                    // Same preference lookup as mode 0, but with no savedResolution override.
                    String defaultResolution = savedSetting.equals("Default") ? "1280 x 720" : savedSetting;
                    String resolution = defaultResolution;
                    intent.putExtra("use_encode", activity.useEncode);
                    intent.putExtra("resolution", resolution);
                }

                activity.startActivity(intent);
                activity.finish();
                break;
        }
    }
}
