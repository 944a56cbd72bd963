/*
 * Dispatches one small action per task kind, mostly against activity objects: dismissing a dialog,
 * checking call features, switching screens, loading ads, polling devices, handling a Bluetooth
 * SCO timeout and updating views. The constructor stores a kind and a payload. run() switches on
 * the kind, casts the payload to the type that case expects, and then reads and writes that
 * object's public fields directly. Kinds 10 and 11 work together. Case 11 schedules a repeating
 * UiTask of kind 10 whose payload is the kind-11 task itself, so case 10 reaches the callback
 * through that task's payload.
 */
package com.bumptech.glide;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.media.Image;
import android.media.Ringtone;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.lorneno.remotecamera.CallActivity;
import com.lorneno.remotecamera.LoginActivity;
import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.alilogin.OneKeyLoginActivity;
import com.lorneno.remotecamera.netdisk.CloudFileActivity;
import com.lorneno.remotecamera.pay.OrderActivity;
import com.lorneno.remotecamera.wxapi.BindPhoneActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import account.ui.CloseAccountCallback;
import account.ui.GuestbookClickListener;
import app.callback.DispatchTask;
import app.detect.AiAlarmDialog;
import app.detect.AiDetector;
import event.ConfigEvent;
import app.callbacks.CallbackHandler;
import app.callbacks2.CallUiUpdateTask;
import app.callbacks2.ExpressAdLoadListener;
import app.callbacks2.LoginClickListener;
import app.callbacks2.MainActivityTask;
import app.callbacks2.MainUpdateListener;
import app.callbacks2.SaveDeviceTopicCallback;
import app.netdisk.ui.CloudFileClickListener;
import app.media.AppRtcBluetoothManager;
import app.media.CommonUtils;
import app.media.ScreenshotTask;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.webrtc.ThreadUtils;

// Runs one of several tasks; the kind passed to the constructor selects which one.
public final class UiTask implements Runnable {
    /**
     * Selects the case in run(). Any value outside 2 to 19 takes the default branch (kinds 0 and 1
     * were Glide internals).
     */
    public final int kind;
    /**
     * Object the chosen case acts on. It must be of the type that case casts to, or run() throws
     * ClassCastException.
     */
    public final Object payload;

    /**
     * Both values are stored unchecked, so a mismatched kind and payload fails only when run()
     * executes.
     */
    public UiTask(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Object obj = this.payload;
        // Every branch ends in its own return, and no case falls through into the next.
        switch (i) {
            case 2:
                AiAlarmDialog aiAlarmDialog = (AiAlarmDialog) obj;
                Dialog dialog = aiAlarmDialog.dialog;
                // The dialog is dismissed only when it exists, is showing, and its activity is
                // still alive. Dismissing a dialog whose activity window is gone can throw.
                if (dialog == null || !dialog.isShowing() || !AiAlarmDialog.isActivityAlive(aiAlarmDialog)) {
                    return;
                }
                aiAlarmDialog.dialog.dismiss();
                return;
            case 3:
                DispatchTask dispatchTask = (DispatchTask) obj;
                ((CallActivity) dispatchTask.target).userFeatures = ((ArrayList) dispatchTask.payload).toString();
                if (!((CallActivity) dispatchTask.target).userFeatures.contains((String) dispatchTask.data)) {
                    // Nothing happens when the feature is present. A missing remote-monitor
                    // feature rebuilds the call only when the remote and local device ids differ.
                    // The rebuilt call (to_send_offer) is not rebuilt again: it asks for the call.
                    if (((String) dispatchTask.data).equals("remote-monitor")) {
                        if (!((CallActivity) dispatchTask.target).remoteDeviceId.equals(((CallActivity) dispatchTask.target).localDeviceId) && !((CallActivity) dispatchTask.target).toSendOffer) {
                            CallActivity callActivity2 = (CallActivity) dispatchTask.target;
                            String str = callActivity2.iceServerType;
                            callActivity2.releaseResources();
                            // The new call intent keeps the room, button, ICE settings and
                            // recording flag, and adds to_send_offer and check_disk_space set to
                            // true.
                            Intent intent = new Intent();
                            intent.setClass(callActivity2, CallActivity.class);
                            intent.putExtra("room_key", callActivity2.roomKey);
                            intent.putExtra("button_key", callActivity2.buttonKey);
                            intent.putExtra("to_send_offer", true);
                            intent.putExtra("ice_server_type", str);
                            intent.putExtra("check_disk_space", true);
                            String str2 = callActivity2.iceServersString;
                            intent.putExtra("ice_servers_string", str2);
                            boolean z3 = callActivity2.enableRecordVideo;
                            intent.putExtra("enable_record_video", z3);
                            ArrayList arrayList = new ArrayList();
                            // Both values are read under the keys named by the mobile_number and
                            // webchat_unionid resources, and are empty strings when absent.
                            String string = callActivity2.preferences.getString(callActivity2.getString(R.string.mobile_number), "");
                            String string2 = callActivity2.preferences.getString(callActivity2.getString(R.string.webchat_unionid), "");
                            String queryUserAuth = callActivity2.getString(R.string.queryuserauth);
                            HashMap hashMap = new HashMap();
                            hashMap.put("mobilenumber", string);
                            hashMap.put("wxunionid", string2);
                            // The empty list, the intent, the query string and the parameter map
                            // go to a WorkerTask of kind 1 on the single-thread executor. This
                            // branch does not start the activity itself.
                            CommonUtils.singleThreadExecutor.execute(new androidx.work.impl.WorkerTask(callActivity2, queryUserAuth, hashMap, arrayList, intent, 1));
                        }
                        return;
                    }
                    // Reached when the missing feature is anything other than remote-monitor. The
                    // connection is released, a message is shown, the order screen opens and the
                    // call activity finishes.
                    try {
                        ((CallActivity) ((DispatchTask) obj).target).releaseConnection(true);
                    } catch (InterruptedException | MqttException e) {
                        // A failed release is logged, and the message, order screen and finish
                        // still run afterwards.
                        e.printStackTrace();
                        CallActivity callActivity = (CallActivity) dispatchTask.target;
                        callActivity.logger.log("CallActivity", e.getMessage(), callActivity);
                    }
                    CommonUtils.showMessageOnUiThread((CallActivity) dispatchTask.target, "\u6ca1\u6709\u6743\u9650\uff01VIP\u4f1a\u5458\u5230\u671f\u6216\u6ca1\u6709\u8d2d\u4e70VIP\u4f1a\u5458\uff01");
                    ((CallActivity) dispatchTask.target).startActivity(new Intent((CallActivity) dispatchTask.target, OrderActivity.class));
                    ((CallActivity) dispatchTask.target).finish();
                    return;
                }
                return;
            case 4:
                Intent intent2 = new Intent();
                CallUiUpdateTask callUiUpdateTask = (CallUiUpdateTask) obj;
                // Opens the main screen, then finishes the call activity so it leaves the back
                // stack.
                intent2.setClass(callUiUpdateTask.activity, MainActivity.class);
                callUiUpdateTask.activity.startActivity(intent2);
                callUiUpdateTask.activity.finish();
                return;
            case 5:
                CallUiUpdateTask callUiUpdateTask2 = (CallUiUpdateTask) obj;
                CallActivity callActivity3 = callUiUpdateTask2.activity;
                // Acts only while ringing. Clearing isRinging at the end makes a repeated run do
                // nothing.
                if (callActivity3.isRinging) {
                    Ringtone ringtone = callActivity3.ringtone;
                    // The ringtone field may be null even while isRinging is true, so it is
                    // checked before stop().
                    if (ringtone != null) {
                        ringtone.stop();
                    }
                    // View.INVISIBLE hides the button but keeps its layout space.
                    callUiUpdateTask2.activity.talkHangupButton.setVisibility(View.INVISIBLE);
                    callUiUpdateTask2.activity.isRinging = false;
                    return;
                }
                return;
            case 6:
                LoginClickListener loginClickListener = (LoginClickListener) obj;
                LoginActivity.requestWeChatLogin(loginClickListener.activity);
                return;
            case 7:
                MainUpdateListener mainUpdateListener = (MainUpdateListener) obj;
                MainActivity mainActivity = mainUpdateListener.activity;
                // Ads are reloaded when any of the three banner flags is set. With all three
                // false, nothing happens.
                if (mainActivity.bannerEnabled || mainActivity.bannerRequested || mainActivity.bannerRetry) {
                    mainUpdateListener.activity.expressContainer.removeAllViews();
                    MainActivity mainActivity2 = mainUpdateListener.activity;
                    // Requests one express banner accepted at 300 by 75, then a full-screen video
                    // ad, each with its own listener bound to this activity.
                    mainActivity2.adNative.loadBannerExpressAd(new AdSlot.Builder().setCodeId("YOUR_AD_CODE_ID").setAdCount(1).setExpressViewAcceptedSize(300.0f, 75.0f).build(), new ExpressAdLoadListener(mainActivity2));
                    mainActivity2.adNative.loadFullScreenVideoAd(new AdSlot.Builder().setCodeId("YOUR_AD_CODE_ID").build(), new app.callbacks2.FullVideoAdLoader(mainActivity2));
                    return;
                }
                return;
            case 8:
                com.bumptech.glide.manager.ServerRequestCallback requestCallback = (com.bumptech.glide.manager.ServerRequestCallback) obj;
                MainActivity mainActivity3 = requestCallback.activity;
                // Both lookups return the same activity, which supplies the no-network text and
                // shows the toast.
                String string3 = mainActivity3.getString(R.string.no_internet_or_network_error);
                MainActivity mainActivity4 = requestCallback.activity;
                CommonUtils.showToast(mainActivity4, string3);
                return;
            case 9:
                MainActivityTask mainActivityTask = (MainActivityTask) obj;
                Intent callIntent = null;
                try {
                    // The first flag is whether authIds holds dashcam-record. The second is true
                    // only when authIds holds both remote-monitor and send-sms and the AI detect
                    // box is checked. For authIds [remote-monitor, send-sms] with the box
                    // unchecked, the call is buildCallIntent(false, false).
                    callIntent = mainActivityTask.activity.buildCallIntent(mainActivityTask.activity.authIds.contains("dashcam-record"), mainActivityTask.activity.authIds.contains("remote-monitor") && mainActivityTask.activity.aiDetectCheckBox.isChecked() && mainActivityTask.activity.authIds.contains("send-sms"));
                } catch (MqttException e2) {
                    // On MqttException, no activity starts and the main activity stays open.
                    e2.printStackTrace();
                    return;
                }
                MainActivity mainActivity25 = mainActivityTask.activity;
                mainActivity25.startActivity(callIntent);
                mainActivityTask.activity.finish();
                return;
            case 10:
                // Here the payload is the kind-11 UiTask that scheduled this run, so its own
                // payload is the SaveDeviceTopicCallback. A payload of any other shape throws on
                // the cast.
                UiTask runnable = (UiTask) obj;
                ((SaveDeviceTopicCallback) runnable.payload).activity.pollDeviceStatus();
                return;
            case 11:
                SaveDeviceTopicCallback saveDeviceTopicCallback = (SaveDeviceTopicCallback) obj;
                MainActivity mainActivity6 = saveDeviceTopicCallback.activity;
                // The device list is refreshed and the busy state cleared before the message
                // service is dealt with.
                mainActivity6.refreshDevices();
                mainActivity6.setBusy(false);
                // If the Paho service is already running, the current topics are posted as a
                // ConfigEvent on the default EventBus. Otherwise the service is started.
                if (CommonUtils.isPahoServiceRunning(mainActivity6.getApplicationContext())) {
                    ConfigEvent configEvent = new ConfigEvent(mainActivity6.getTopics());
                    org.greenrobot.eventbus.EventBus.getDefault().post(configEvent);
                } else {
                    mainActivity6.startPahoService();
                }
                // An earlier polling schedule is cancelled first, interrupting it if it is
                // running. This way repeated kind-11 runs leave at most one repeating poll in
                // pollFuture.
                Future future = mainActivity6.pollFuture;
                if (future != null) {
                    future.cancel(true);
                    mainActivity6.pollFuture = null;
                }
                // Re-run case 10 every 10 seconds, starting after 5 seconds.
                mainActivity6.pollFuture = mainActivity6.scheduler.scheduleAtFixedRate(new UiTask(10, this), 5L, 10L, TimeUnit.SECONDS);
                return;
            case 12:
                ((MainUpdateListener) obj).activity.hintView.setVisibility(View.INVISIBLE);
                return;
            case 13:
                ((GuestbookClickListener) obj).activity.promptView.setVisibility(View.INVISIBLE);
                return;
            case 14:
                CloseAccountCallback closeAccountCallback = (CloseAccountCallback) obj;
                // Every stored preference is cleared through the editor and committed before the
                // success message and the one-key login screen. This branch does not finish the
                // activity.
                closeAccountCallback.activity.prefsEditor.clear();
                closeAccountCallback.activity.prefsEditor.commit();
                String string4 = closeAccountCallback.activity.getString(R.string.close_account_success);
                CommonUtils.showMessageOnUiThread(closeAccountCallback.activity, string4);
                closeAccountCallback.activity.startActivity(new Intent(closeAccountCallback.activity, OneKeyLoginActivity.class));
                return;
            case 15:
                // The static thumbnailLoading flag is shared by all CloudFileActivity instances
                // and is set before the progress text changes.
                CloudFileActivity.thumbnailLoading = true;
                ((CloudFileClickListener) obj).activity.progressText.setText("正在AI处理中...");
                return;
            case 16:
                OrderActivity orderActivity = (OrderActivity) ((CallbackHandler) obj).target;
                // Re-applies the filter for the VIP id currently selected on the order activity.
                orderActivity.filterByVipId(orderActivity.selectedVIPID);
                return;
            case 17:
                CallbackHandler callbackHandler = (CallbackHandler) obj;
                // extra must be a Ringtone or null. It is stopped only when it is present and
                // playing.
                if (((Ringtone) callbackHandler.extra) != null && ((Ringtone) callbackHandler.extra).isPlaying()) {
                    ((Ringtone) callbackHandler.extra).stop();
                    return;
                }
                return;
            case 18:
                // Starts a new ScreenshotTask for the detector with an empty Image array as its
                // arguments.
                new ScreenshotTask((AiDetector) obj).execute(new Image[0]);
                return;
            case 19:
                AppRtcBluetoothManager appRtcBluetoothManager = (AppRtcBluetoothManager) obj;
                // Throws unless it runs on the main thread, so this case must be posted there.
                ThreadUtils.checkIsOnMainThread();
                // Nothing happens when the manager is uninitialized or has no headset proxy. In
                // any state other than SCO_CONNECTING, this case only logs.
                if (appRtcBluetoothManager.state != AppRtcBluetoothManager.State.UNINITIALIZED && appRtcBluetoothManager.bluetoothHeadset != null) {
                    Log.d("AppRTCBluetoothManager", "bluetoothTimeout: BT state=" + appRtcBluetoothManager.state + ", attempts: " + appRtcBluetoothManager.scoConnectionAttempts + ", SCO is on: " + appRtcBluetoothManager.audioManager.isBluetoothScoOn());
                    if (appRtcBluetoothManager.state == AppRtcBluetoothManager.State.SCO_CONNECTING) {
                        boolean scoConnected = true;
                        List<BluetoothDevice> connectedDevices = appRtcBluetoothManager.bluetoothHeadset.getConnectedDevices();
                        if (connectedDevices.size() > 0) {
                            // Only the first connected device is examined. With no connected
                            // devices, the attempt counts as failed.
                            appRtcBluetoothManager.bluetoothDevice = connectedDevices.get(0);
                            if (appRtcBluetoothManager.bluetoothHeadset.isAudioConnected(appRtcBluetoothManager.bluetoothDevice)) {
                                Log.d("AppRTCBluetoothManager", "SCO connected with " + appRtcBluetoothManager.bluetoothDevice.getName());
                            } else {
                                Log.d("AppRTCBluetoothManager", "SCO is not connected with " + appRtcBluetoothManager.bluetoothDevice.getName());
                                scoConnected = false;
                            }
                        } else {
                            scoConnected = false;
                        }
                        // On success the state becomes SCO_CONNECTED and the attempt counter
                        // resets to 0. On failure stopScoAudio() runs. Either way, the audio
                        // device state is updated afterwards.
                        if (scoConnected) {
                            appRtcBluetoothManager.state = AppRtcBluetoothManager.State.SCO_CONNECTED;
                            appRtcBluetoothManager.scoConnectionAttempts = 0;
                        } else {
                            Log.w("AppRTCBluetoothManager", "BT failed to connect after timeout");
                            appRtcBluetoothManager.stopScoAudio();
                        }
                        appRtcBluetoothManager.updateAudioDeviceState();
                        Log.d("AppRTCBluetoothManager", "bluetoothTimeout done: BT state=" + appRtcBluetoothManager.state);
                    }
                }
                return;
            default:
                // Whatever kind leads here, the payload must be a BindPhoneActivity. The branch
                // shows a sent-code toast and swaps the send-code button for the confirm button.
                BindPhoneActivity bindPhoneActivity = (BindPhoneActivity) obj;
                // The number field is locked once the code entry and confirm button appear.
                bindPhoneActivity.verifyCodeEdit.setVisibility(View.VISIBLE);
                CommonUtils.showToast(bindPhoneActivity, "验证码已发送到您的手机，请查看！");
                bindPhoneActivity.mobileEdit.setEnabled(false);
                bindPhoneActivity.confirmButton.setVisibility(View.VISIBLE);
                bindPhoneActivity.sendCodeButton.setVisibility(View.INVISIBLE);
                return;
        }
    }
}
