/*
 * Handles MainActivity's HTTP replies for its account and app checks. The eventType fixed at
 * construction chooses both how a response is parsed and how an error is logged. Case 0 looks up a
 * user by mobile number and, when tryout is "false", posts a free-trial request whose reply comes
 * back to a new instance with eventType 1. Other cases apply version settings, collect auth ids
 * from VIP records into activity.authIds, and read the notice. The same class is also an
 * app-download listener that only shows toasts. Results reach the UI through runOnUiThread tasks
 * or activity fields.
 */
package app.callbacks2;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.my.MyProfileActivity;

import app.media.CommonUtils;
import app.media.CrashHandler;
import logging.Logger2;

import util.AppPrefUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import http.HttpCallback;

/**
 * eventType values 0 to 4 select a reply kind. Any other value just logs the raw reply as a socket
 * login.
 */
public final class MainUpdateListener implements HttpCallback, TTAppDownloadListener {
    public final int eventType;
    public final MainActivity activity;

    public MainUpdateListener(MainActivity mainActivity, int eventType) {
        this.eventType = eventType;
        this.activity = mainActivity;
    }

    @Override
    public final void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
        // downloadActiveShown lives on the activity, so this toast appears once per activity
        // instance, not once per download. This class never resets the flag.
        if (!activity.downloadActiveShown) {
            activity.downloadActiveShown = true;
            com.bumptech.glide.MiscHelper.showToast(activity, "下载中，点击暂停", Toast.LENGTH_LONG);
        }
    }

    @Override
    public final void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
        com.bumptech.glide.MiscHelper.showToast(activity, "下载失败，点击重新下载", Toast.LENGTH_LONG);
    }

    @Override
    public final void onDownloadFinished(long totalBytes, String fileName, String appName) {
        com.bumptech.glide.MiscHelper.showToast(activity, "点击安装", Toast.LENGTH_LONG);
    }

    @Override
    public final void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
        com.bumptech.glide.MiscHelper.showToast(activity, "下载暂停，点击继续", Toast.LENGTH_LONG);
    }

    @Override
    public final void onError(Exception e) {
        // Every branch logs the message together with the exception, except two. Case 1 logs only
        // the text through logError with the application context. Case 3 also sets
        // CrashHandler.enabled to false, undoing the true that a case 3 response sets on entry.
        switch (eventType) {
            case 0:
                String errorMsg0 = e.getMessage();
                Logger2.logException("MainActivity", errorMsg0, e, activity);
                break;
            case 1:
                String errorMsg1 = e.getMessage();
                Context context = activity.getApplicationContext();
                Logger2.logError("MainActivity", errorMsg1, context);
                break;
            case 2:
                String errorMsg2 = e.getMessage();
                Logger2.logException("MainActivity", errorMsg2, e, activity);
                break;
            case 3:
                CrashHandler.enabled = false;
                String errorMsg3 = e.getMessage();
                Logger2.logException("MainActivity", errorMsg3, e, activity);
                break;
            case 4:
                String errorMsg4 = e.getMessage();
                Logger2.logException("MainActivity", errorMsg4, e, activity);
                break;
            default:
                String errorMsg5 = e.getMessage();
                Logger2.logException("MainActivity", errorMsg5, e, activity);
                break;
        }
    }

    @Override
    public final void onIdle() {
        com.bumptech.glide.MiscHelper.showToast(activity, "点击开始下载", Toast.LENGTH_LONG);
    }

    @Override
    public final void onInstalled(String fileName, String appName) {
        com.bumptech.glide.MiscHelper.showToast(activity, "安装完成，点击图片打开", Toast.LENGTH_LONG);
    }

    @Override
    public final void onResponse(String responseString) throws JSONException {
        switch (eventType) {
            case 0:
                // The replies share one shape: a status, then a data field that is itself a JSON
                // string of an object keyed by String.valueOf(index), so "0" is the first record.
                JSONObject loginResponse = new JSONObject(responseString);
                String status0 = loginResponse.getString("status");
                if (status0.equals("success")) {
                    String dataString2 = loginResponse.getString("data");
                    JSONObject dataObject2 = new JSONObject(dataString2);
                    String logMessage2 = "data:" + dataObject2;
                    Logger2.log("MainActivity", logMessage2);
                    int length2 = dataObject2.length();
                    // Zero records shows a not-found message, exactly one is checked for tryout,
                    // and more than one is logged with the count and the number. A tryout value
                    // other than "true" or "false" does nothing.
                    if (length2 != 0) {
                        if (length2 == 1) {
                            String singleUserString = dataObject2.getString(String.valueOf(0));
                            JSONObject userObject = new JSONObject(singleUserString);
                            String tryOutFlag = userObject.getString("tryout");
                            if (tryOutFlag.equals("true")) {
                                CommonUtils.showMessageOnUiThread(activity, "您已经申请试用过了！");
                            } else if (tryOutFlag.equals("false")) {
                                HashMap<String, String> tryOutMap = new HashMap<>();
                                tryOutMap.put("mobilenumber", activity.mobileNumber);
                                String tryOutUrl = activity.getString(R.string.try_for_free);
                                try {
                                    // The trial request reuses this class with eventType 1, so its
                                    // reply lands in case 1 below. A failure to send is logged,
                                    // not rethrown.
                                    com.bumptech.glide.HttpHelper.post(tryOutUrl, tryOutMap, new MainUpdateListener(activity, 1));
                                } catch (Exception ex) {
                                    String errMsg = ex.getMessage();
                                    Context context = activity.getApplicationContext();
                                    Logger2.logError("MainActivity", errMsg, context);
                                }
                            }
                        } else if (length2 > 1) {
                            StringBuilder queryBuilder = AppPrefUtils.builderOf("查询异常，查询到", length2, "条该手机号");
                            queryBuilder.append(activity.mobileNumber);
                            queryBuilder.append("记录");
                            String queryError = queryBuilder.toString();
                            Context context = activity;
                            Logger2.logError("MainActivity", queryError, context);
                        }
                    } else {
                        CommonUtils.showMessageOnUiThread(activity, "该用户不存在，请联系管理员！");
                    }
                } else if (status0.equals("failed")) {
                    String failLog = "查询手机号" + activity.mobileNumber + "用户信息失败";
                    Context context = activity;
                    Logger2.logError("MainActivity", failLog, context);
                }
                break;
            case 1:
                JSONObject tryOutResponse = new JSONObject(responseString);
                String status1 = tryOutResponse.getString("status");
                // On success the profile screen opens and MainActivity finishes. On "error" the
                // server's info text is shown. Any other status does nothing.
                if (status1.equals("success")) {
                    CommonUtils.showMessageOnUiThread(activity, "申请试用成功！");
                    Intent intent = new Intent(activity, MyProfileActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                } else if (status1.equals("error")) {
                    String errorInfo = tryOutResponse.getString("info");
                    CommonUtils.showMessageOnUiThread(activity, errorInfo);
                }
                break;
            case 2:
                JSONObject versionResponse = new JSONObject(responseString);
                String status2 = versionResponse.getString("status");
                if (status2.equals("success")) {
                    String dataString1 = versionResponse.getString("data");
                    JSONObject dataObject1 = new JSONObject(dataString1);
                    String logMessage1 = "data:" + dataObject1;
                    Logger2.log("MainActivity", logMessage1);
                    int length1 = dataObject1.length();
                    // Only a single settings record is applied. encode, the resolution limits and
                    // ggStatus are stored before the version check, so they take effect even when
                    // no dialog follows.
                    if (length1 == 1) {
                        String settingString = dataObject1.getString(String.valueOf(0));
                        JSONObject settingObject = new JSONObject(settingString);
                        activity.encode = settingObject.getString("encode");
                        activity.maxResolution = settingObject.getString("maxresolution");
                        activity.vipMaxResolution = settingObject.getString("vipmaxresolution");
                        activity.currentVersion = settingObject.getString("currversion");
                        activity.ggStatus = settingObject.getBoolean("ggstatus");
                        String currentVersion = com.bumptech.glide.AppUtils.versionName(activity);
                        // The versions are compared part by part as numbers; a part that is not
                        // a number throws out of onResponse. For example, an installed 1.9
                        // against 1.10 reaches the dialog check.
                        if (CommonUtils.compareVersions(currentVersion, activity.currentVersion) >= 0) {
                            Logger2.log("MainActivity", "已经是最新版本！");
                        } else if (activity.preferences.getBoolean(activity.getString(R.string.show_version_update_dialog) + activity.currentVersion, true)) {
                            activity.runOnUiThread(new UpdateNoticeRunnable(activity, currentVersion, activity.currentVersion));
                        }
                    }
                }
                break;
            case 3:
                // Set on entry, before parsing, so a reply that then throws still leaves it true.
                CrashHandler.enabled = true;
                JSONObject vipResponse = new JSONObject(responseString);
                String status3 = vipResponse.getString("status");
                if (status3.equals("success")) {
                    String dataString = vipResponse.getString("data");
                    JSONObject dataObject = new JSONObject(dataString);
                    String logMessage0 = "data:" + dataObject;
                    Logger2.log("MainActivity", logMessage0);
                    int length0 = dataObject.length();
                    // A record's vipid decides only whether remaining days are computed. Auth ids
                    // are collected from every record whatever its vipid, without duplicates.
                    for (int i = 0; i < length0; i++) {
                        String vipString = dataObject.getString(String.valueOf(i));
                        JSONObject vipObject = new JSONObject(vipString);
                        String vipId = vipObject.getString("vipid");
                        String expiredTime = vipObject.getString("expiredtime");
                        if (vipId.equals("super-vip") || vipId.equals("remote-camera-vip")) {
                            ExecutorService executor = CommonUtils.singleThreadExecutor;
                            // The expiry is parsed, reformatted to yyyy/MM/dd and parsed again,
                            // which drops the time of day. The quoted 'Z' is matched as a literal,
                            // so the stamp is read in the device's default time zone.
                            DateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                            DateFormat dateFormat2 = new SimpleDateFormat("yyyy/MM/dd");
                            Date endDate = null;
                            try {
                                String formattedDate = dateFormat2.format(dateFormat1.parse(expiredTime));
                                endDate = dateFormat2.parse(formattedDate);
                            } catch (ParseException ex) {
                                // An unparsable expiry leaves endDate null, so no day count is
                                // posted for that record and the loop goes on to its auth ids.
                                ex.printStackTrace();
                            }
                            if (endDate != null) {
                                Date currentDate = new Date();
                                long endTime = endDate.getTime();
                                long currentTime = currentDate.getTime();
                                // 86400000 ms is one day, and the long division truncates toward
                                // zero. For example, 36 hours left gives 1, and an expiry 10 hours
                                // past gives 0.
                                long remainingDays = (endTime - currentTime) / 86400000L;
                                activity.runOnUiThread(new EmptyRunnable(remainingDays));
                            }
                        }
                        String authInfo = vipObject.getString("authinfo");
                        JSONArray authArray = new JSONArray(authInfo);
                        int authCount = authArray.length();
                        for (int j = 0; j < authCount; j++) {
                            String authString = authArray.getString(j);
                            JSONObject authObject = new JSONObject(authString);
                            String authId = authObject.getString("authid");
                            if (!activity.authIds.contains(authId)) {
                                activity.authIds.add(authId);
                            }
                        }
                    }
                }
                // Runs even when the status is not success. With neither remote-monitor nor
                // dashcam-record in authIds, UiTask 7 is posted. authIds is only ever added to
                // here, so ids from earlier replies still count.
                if (!activity.authIds.contains("remote-monitor") && !activity.authIds.contains("dashcam-record")) {
                    activity.runOnUiThread(new com.bumptech.glide.UiTask(7, this));
                }
                break;
            case 4:
                JSONObject noticeResponse = new JSONObject(responseString);
                String status4 = noticeResponse.getString("status");
                if (status4.equals("success")) {
                    String noticeDataString = noticeResponse.getString("data");
                    JSONObject noticeDataObject = new JSONObject(noticeDataString);
                    String logMessage4 = "data:" + noticeDataObject;
                    Logger2.log("MainActivity", logMessage4);
                    int noticeCount = noticeDataObject.length();
                    // No notice sets noNotice. One notice is shown unless its _id is stored as
                    // read in preferences. More than one is logged as an error.
                    if (noticeCount == 0) {
                        activity.noNotice = true;
                        String noNotice = "当前没有公告！";
                        Logger2.log("MainActivity", noNotice);
                    } else if (noticeCount == 1) {
                        String noticeItemString = noticeDataObject.getString(String.valueOf(0));
                        JSONObject noticeItemObject = new JSONObject(noticeItemString);
                        String noticeTitle = noticeItemObject.getString("noticetitle");
                        String noticeUrl = noticeItemObject.getString("noticeurl");
                        String noticeId = noticeItemObject.getString("_id");
                        // Only an empty title sets noticeTitleEmpty. The title, id and url still
                        // go to TextUpdateTask when the notice is unread.
                        if (noticeTitle.equals("")) {
                            activity.noticeTitleEmpty = true;
                        } else {
                            activity.noticeTitleEmpty = false;
                        }
                        activity.noticeRead = activity.preferences.getBoolean(noticeId, false);
                        if (!activity.noticeRead) {
                            activity.runOnUiThread(new TextUpdateTask(this, noticeTitle, noticeId, noticeUrl));
                        } else {
                            activity.runOnUiThread(new com.bumptech.glide.UiTask(12, this));
                        }
                    } else {
                        String noticeError = "公告查询出错！";
                        Context context = activity;
                        Logger2.logError("MainActivity", noticeError, context);
                    }
                }
                break;
            default:
                // Used for eventType values outside 0 to 4, where the reply is logged and not
                // parsed.
                String socketMsg = "socket login:" + responseString;
                Logger2.log("MainActivity", socketMsg);
                break;
        }
    }

}
