/*
 * Runs one of several jobs chosen by kind, with payload holding the object that job works on;
 * run() casts payload to the type each kind expects and reads or writes that object's fields. The
 * jobs include preparing an H.264 encoder and EGL surface for recording, checking typed SMS codes,
 * posting form data to URLs read from string resources, publishing an MQTT heartbeat, sending the
 * local SDP after a description is set, and switching between earpiece and speaker. Network jobs
 * pass the server response to callback objects built here, each with its own kind number. Most
 * branches catch their exceptions and log them instead of rethrowing. Kinds 0, 1, 2, 17 and any
 * unlisted value return without doing anything.
 */
package androidx.constraintlayout.helper.widget;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;


import app.http.BindClickListener;
import app.callback2.MultiCallback;
import app.callbacks.CallbackHandler;
import app.callbacks2.LoginClickListener;
import app.callbacks2.LoginResponseCallback;
import app.callbacks2.MainMenuItemClickListener;
import app.callbacks2.VideoRecorder;
import app.listener.AboutClickListener;
import app.listener.SendSmsCodeClickListener;
import logging.Logger2;
import app.media.AudioDeviceManager;
import app.media.CallbackDispatcher;
import app.media.CommonUtils;
import app.media.SdpObserverImpl;

import com.bumptech.glide.AppHelper;
import com.bumptech.glide.HttpHelper;
import com.bumptech.glide.UiTask;
import com.lorneno.remotecamera.LoginActivity;
import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.alilogin.OneKeyLoginActivity;
import com.lorneno.remotecamera.mqtt.heartbeat.HeartbeatPublishService;
import com.lorneno.remotecamera.my.UseCouponsActivity;
import com.lorneno.remotecamera.pay.OrderActivity;
import com.lorneno.remotecamera.pay.PayHistoryActivity;
import com.lorneno.remotecamera.setting.AboutActivity;
import com.lorneno.remotecamera.setting.SetAdminActivity;
import com.lorneno.remotecamera.util.BaseMedia;
import com.lorneno.remotecamera.wxapi.BindPhoneActivity;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.GlRectDrawer;
import org.webrtc.PeerConnection;

public final class BackgroundTask implements Runnable {
    /**
     * Selects the branch in run(); any value not matched by a case reaches the default branch,
     * which returns at once.
     */
    public final int kind;
    /**
     * Object the selected branch casts to its expected type; pairing it with the wrong kind makes
     * run() throw ClassCastException.
     */
    public final Object payload;

    public BackgroundTask(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Object obj = this.payload;
        switch (i) {
            // Cases 0-2, 17 and the default stand for lambdas of the constraintlayout, room, work
            // and zxing-embedded libraries (and a scheduler that is not in the app); no app code
            // posts them, and they touch private library state, so they do nothing here.
            case 0:
                return;
            case 1:
                return;
            case 2:
                return;
            case 3:
                VideoRecorder videoRecorder = (VideoRecorder) obj;
                videoRecorder.getClass();
                try {
                    // The MPEG-4 muxer writes to the activity's recordPath; it is created before
                    // the encoder, so a failure here skips all later setup.
                    videoRecorder.muxer = new MediaMuxer(videoRecorder.activity.recordPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                    // The encoder is given even dimensions only.
                    int width = videoRecorder.videoWidth;
                    // Testing the low bit drops one pixel from odd sizes: 1081 becomes 1080, while
                    // 1920 is unchanged.
                    if ((width & 1) == 1) {
                        width--;
                    }
                    int height = videoRecorder.videoHeight;
                    if ((height & 1) == 1) {
                        height--;
                    }
                    MediaFormat createVideoFormat = MediaFormat.createVideoFormat("video/avc", width, height);
                    // COLOR_FormatSurface makes the encoder take frames from an input Surface,
                    // which is why createInputSurface is called after configuration below.
                    createVideoFormat.setInteger("color-format", MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                    // Encoding uses 6,000,000 bits per second at 30 frames per second, with a key
                    // frame every 5 seconds.
                    createVideoFormat.setInteger("bitrate", 6000000);
                    createVideoFormat.setInteger("frame-rate", 30);
                    createVideoFormat.setInteger("i-frame-interval", 5);
                    videoRecorder.videoEncoder = MediaCodec.createEncoderByType("video/avc");
                    // MediaCodec allows createInputSurface only after configure and before start,
                    // so this call must come first.
                    videoRecorder.videoEncoder.configure(createVideoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                } catch (IOException e) {
                    // An IOException from creating the muxer or encoder is logged and returns
                    // before any EGL setup, leaving eglBase and inputSurface unset.
                    StringBuilder sb = new StringBuilder();
                    sb.append("MyVideoRecorderNew");
                    sb.append(e.getMessage());
                    videoRecorder.logger.error(sb.toString());
                    return;
                }
                // The EGL context shares resources with the recorder's eglContext, and
                // CONFIG_RECORDABLE lets its surface feed a video encoder.
                videoRecorder.eglBase = EglBase.create(videoRecorder.eglContext, EglBase.CONFIG_RECORDABLE);
                Surface surface = videoRecorder.videoEncoder.createInputSurface();
                videoRecorder.inputSurface = surface;
                videoRecorder.eglBase.createSurface(surface);
                // makeCurrent binds the context to the thread running this task, so GL drawing
                // into the encoder surface has to happen with that context current.
                videoRecorder.eglBase.makeCurrent();
                videoRecorder.glRectDrawer = new GlRectDrawer();
                return;
            case 4:
                LoginActivity loginActivity = ((LoginClickListener) obj).activity;
                loginActivity.getClass();
                try {
                    // The typed code must equal pendingToken exactly; extra spaces make it fail
                    // and show the error message instead of posting.
                    if (loginActivity.verifyCodeEdit.getText().toString().equals(loginActivity.pendingToken)) {
                        String mobileNumber = loginActivity.mobileNumberEdit.getText().toString();
                        HashMap hashMap = new HashMap();
                        hashMap.put("mobilenumber", mobileNumber);
                        // On a match the mobile number is posted, and LoginResponseCallback
                        // receives the server reply together with that number.
                        HttpHelper.post(loginActivity.getString(R.string.phone_is_verified_url), hashMap, new LoginResponseCallback(loginActivity, mobileNumber, 0));
                        return;
                    }
                    CommonUtils.showMessageOnUiThread(loginActivity, "验证码输入错误，请检查！");
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    String message = e.getMessage();
                    loginActivity.logger.getClass();
                    // Exceptions from reading the fields or making the request are logged; the
                    // user sees no message.
                    Logger2.logException(loginActivity.logTag, message, e, loginActivity);
                    return;
                }
            case 5:
                LoginClickListener loginClickListener = (LoginClickListener) obj;
                loginClickListener.getClass();
                // This kind does no work of its own; it only moves to the UI thread, where UiTask
                // kind 6 handles the listener.
                UiTask uiTask = new UiTask(6, loginClickListener);
                loginClickListener.activity.runOnUiThread(uiTask);
                return;
            case 6:
                MainMenuItemClickListener mainMenuItemClickListener = (MainMenuItemClickListener) obj;
                MainActivity mainActivity = mainMenuItemClickListener.activity;
                try {
                    // accountJson must contain username, password and topicid; a missing key
                    // throws JSONException, the catch logs it, and no request is sent.
                    JSONObject jSONObject = new JSONObject(mainActivity.accountJson);
                    String string = jSONObject.getString("username");
                    String string2 = jSONObject.getString("password");
                    String string3 = jSONObject.getString("topicid");
                    // The password goes to the server as its MD5 hash instead of the stored text.
                    String passwordHash = HttpHelper.md5(string2);
                    HashMap hashMap2 = new HashMap();
                    hashMap2.put("username", string);
                    hashMap2.put("password", passwordHash);
                    hashMap2.put("localtopicid", string3);
                    // The reply is handled by CallbackDispatcher kind 14 with the same listener.
                    HttpHelper.post(mainActivity.getString(R.string.query_mqtt_account_by_user_pwd_topic), hashMap2, new CallbackDispatcher(14, mainMenuItemClickListener));
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    mainActivity.logger.getClass();
                    Logger2.logError("MainActivity", e.getMessage(), mainActivity);
                    return;
                }
            case 7:
                OneKeyLoginActivity oneKeyLoginActivity = (OneKeyLoginActivity) obj;
                oneKeyLoginActivity.getClass();
                ArrayList list = new ArrayList();
                // Both preference reads default to "", so an absent key sends an empty value in
                // the query.
                String string4 = oneKeyLoginActivity.preferences.getString(oneKeyLoginActivity.getString(R.string.mobile_number), "");
                String string5 = oneKeyLoginActivity.preferences.getString(oneKeyLoginActivity.getString(R.string.webchat_unionid), "");
                String string6 = oneKeyLoginActivity.getString(R.string.queryuserauth);
                HashMap hashMap3 = new HashMap();
                hashMap3.put("mobilenumber", string4);
                hashMap3.put("wxunionid", string5);
                try {
                    // MultiCallback kind 19 receives the activity and a new empty list along with
                    // the reply.
                    HttpHelper.post(string6, hashMap3, new MultiCallback(oneKeyLoginActivity, list, 19));
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    String message = e.getMessage();
                    oneKeyLoginActivity.logger.getClass();
                    Logger2.logException("OneKeyLoginActivity", message, e, oneKeyLoginActivity);
                    return;
                }
            case 8:
                HeartbeatPublishService heartbeatPublishService = (HeartbeatPublishService) obj;
                heartbeatPublishService.getClass();
                try {
                    // The heartbeat body is the client id as UTF-8 bytes; QoS 0 means at-most-once
                    // delivery, with no retry if it is lost.
                    MqttMessage mqttMessage = new MqttMessage(heartbeatPublishService.clientId.getBytes(StandardCharsets.UTF_8));
                    mqttMessage.setQos(0);
                    // The topic template takes topicId in place of the placeholder, so a topicId
                    // of "abc" publishes to "client/heartbeat/abc".
                    heartbeatPublishService.mqttClient.getTopic("client/heartbeat/{topic_id}".replace("{topic_id}", heartbeatPublishService.topicId)).publish(mqttMessage);
                    return;
                } catch (MqttException e) {
                    Log.i(heartbeatPublishService.tag2, e.getMessage());
                    return;
                }
            case 9:
                UseCouponsActivity useCouponsActivity = (UseCouponsActivity) obj;
                useCouponsActivity.getClass();
                try {
                    // All coupon loading is done by loadCoupons; this branch only logs whatever it
                    // throws.
                    useCouponsActivity.loadCoupons();
                    return;
                } catch (Exception e) {
                    Logger2 session = useCouponsActivity.logger;
                    String message = e.getMessage();
                    session.getClass();
                    Logger2.logException("UseCouponsActivity", message, e, useCouponsActivity);
                    return;
                }
            case 10:
                OrderActivity orderActivity = (OrderActivity) obj;
                String string7 = orderActivity.getString(R.string.query_all_vip_price_url);
                try {
                    // A plain GET is used, and the URL is also handed to CallbackHandler kind 1
                    // along with the activity.
                    HttpHelper.get(string7, new CallbackHandler(1, orderActivity, string7));
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    String message = e.getMessage();
                    orderActivity.logger.getClass();
                    Logger2.logError("OrderActivity", message, orderActivity);
                    return;
                }
            case 11:
                PayHistoryActivity payHistoryActivity = (PayHistoryActivity) obj;
                String string8 = payHistoryActivity.getString(R.string.query_payment_log);
                HashMap hashMap4 = new HashMap();
                hashMap4.put("mobilenumber", payHistoryActivity.mobileNumber);
                try {
                    // The payment log for the activity's mobileNumber is requested, and
                    // CallbackDispatcher kind 23 handles the reply.
                    HttpHelper.post(string8, hashMap4, new CallbackDispatcher(23, payHistoryActivity));
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    String message = e.getMessage();
                    payHistoryActivity.logger.getClass();
                    Logger2.logException("PayHistoryActivity", message, e, payHistoryActivity);
                    return;
                }
            case 12:
                AboutClickListener aboutClickListener = (AboutClickListener) obj;
                String string9 = aboutClickListener.activity.getString(R.string.query_new_version);
                HashMap hashMap5 = new HashMap();
                hashMap5.put("null", "");
                try {
                    // The version query sends a one-entry form, and CallbackDispatcher kind 24
                    // handles the reply.
                    HttpHelper.post(string9, hashMap5, new CallbackDispatcher(24, aboutClickListener));
                    return;
                } catch (Exception e) {
                    AboutActivity activity = aboutClickListener.activity;
                    String message2 = e.getMessage();
                    activity.logger.getClass();
                    Logger2.logException("AboutActivity", message2, e, aboutClickListener.activity);
                    e.printStackTrace();
                    return;
                }
            case 13:
                SendSmsCodeClickListener sendSmsCodeClickListener = (SendSmsCodeClickListener) obj;
                sendSmsCodeClickListener.getClass();
                try {
                    SetAdminActivity setAdminActivity = sendSmsCodeClickListener.activity;
                    // The SMS carries pendingCode to the admin's mobileNumber; a failure is only
                    // printed, with no log entry and no message to the user.
                    AppHelper.sendSms(setAdminActivity.mobileNumber, "SMS_481660090", setAdminActivity.pendingCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case 14:
                SdpObserverImpl sdpObserverImpl = (SdpObserverImpl) obj;
                PeerConnection peerConnection = sdpObserverImpl.media.peerConnection;
                // Nothing happens once the peer connection is missing or marked closed, so late
                // callbacks after teardown are ignored.
                if (peerConnection == null || sdpObserverImpl.media.peerConnectionClosed) {
                    return;
                }
                // The branches infer which description was just set. Initiator: local offer set
                // while remote is still null, so the offer is sent; later the remote answer
                // arrives and only a log line follows. Answerer: remote offer set while local is
                // null, so only a log line; then local answer set, so it is sent.
                if (sdpObserverImpl.media.isInitiator) {
                    if (peerConnection.getRemoteDescription() == null) {
                        BaseMedia.log.debug("BaseMedia Local SDP set succesfully");
                        try {
                            BaseMedia media = sdpObserverImpl.media;
                            // JSON and MQTT errors from sending are printed only, so the other
                            // side may never receive this description.
                            media.sendLocalDescription(media.localDescription);
                            return;
                        } catch (JSONException | MqttException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    BaseMedia.log.debug("BaseMedia Remote SDP set succesfully");
                    return;
                } else if (peerConnection.getLocalDescription() == null) {
                    BaseMedia.log.debug("BaseMedia Remote SDP set succesfully");
                    return;
                } else {
                    BaseMedia.log.debug("BaseMedia Local SDP set succesfully");
                    try {
                        BaseMedia media = sdpObserverImpl.media;
                        media.sendLocalDescription(media.localDescription);
                        return;
                    } catch (JSONException | MqttException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            case 15:
                AudioDeviceManager audioDeviceManager = (AudioDeviceManager) obj;
                // Automatic switching applies only when the setting is "auto" and the available
                // set is exactly earpiece plus speakerphone; every other state keeps the current
                // device.
                if (audioDeviceManager.speakerphoneSetting.equals("auto") && audioDeviceManager.availableDevices.size() == 2 && audioDeviceManager.availableDevices.contains(AudioDeviceManager.AudioDevice.EARPIECE) && audioDeviceManager.availableDevices.contains(AudioDeviceManager.AudioDevice.SPEAKER_PHONE)) {
                    // The proximity sensor's thread checker asserts that this task runs on the
                    // thread that owns the sensor before its near flag is read.
                    audioDeviceManager.proximitySensor.threadChecker.checkIsOnValidThread();
                    // A near reading, as when the phone is held to the ear, selects the earpiece;
                    // otherwise the speakerphone is used.
                    audioDeviceManager.setAudioDevice(audioDeviceManager.proximitySensor.near ? AudioDeviceManager.AudioDevice.EARPIECE : AudioDeviceManager.AudioDevice.SPEAKER_PHONE);
                    return;
                }
                return;
            case 16:
                BindClickListener bindClickListener = (BindClickListener) obj;
                BindPhoneActivity bindPhoneActivity = bindClickListener.activity;
                try {
                    // The typed code must match verifyCode exactly; a mismatch shows the error
                    // message and changes nothing.
                    if (bindPhoneActivity.verifyCodeEdit.getText().toString().equals(bindPhoneActivity.verifyCode)) {
                        String boundMobileNumber = bindPhoneActivity.mobileEdit.getText().toString();
                        // The number is saved to preferences before branching, so it stays saved
                        // even if the later bind or request fails.
                        bindPhoneActivity.prefsEditor.putString(bindPhoneActivity.getString(R.string.mobile_number), boundMobileNumber).apply();
                        // A bindStatus of exactly "true" binds the number locally through
                        // bindPhoneActivity and reports success without contacting
                        // phone_is_verified_url.
                        if (bindPhoneActivity.bindStatus.equals("true")) {
                            bindPhoneActivity.bindWechatMobile(boundMobileNumber);
                            CommonUtils.showMessageOnUiThread(bindPhoneActivity, "验证成功！");
                            return;
                        }
                        HashMap hashMap6 = new HashMap();
                        hashMap6.put("mobilenumber", boundMobileNumber);
                        // Otherwise the number is posted for verification, and CallbackHandler
                        // kind 5 receives the listener and the number with the reply.
                        HttpHelper.post(bindPhoneActivity.getString(R.string.phone_is_verified_url), hashMap6, new CallbackHandler(5, bindClickListener, boundMobileNumber));
                        return;
                    }
                    CommonUtils.showMessageOnUiThread(bindPhoneActivity, "验证码输入错误，请检查！");
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger2 logger = bindPhoneActivity.logger;
                    String message = e.getMessage();
                    logger.getClass();
                    // Exceptions are logged against the activity; the user sees no message for
                    // them.
                    Logger2.logException("BindPhoneActivity", message, e, bindClickListener.activity);
                    return;
                }
            case 17:
                return;
            default:
                return;
        }
    }
}
