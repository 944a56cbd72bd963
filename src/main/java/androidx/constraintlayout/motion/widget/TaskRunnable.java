/*
 * Runs one of many small deferred actions chosen by an integer id, so a single Runnable class can
 * be posted to executors, handlers or the UI thread in place of many separate ones. Each instance
 * carries an id, a target object and an argument; run() casts both to the types its case expects
 * and calls into them, so a mismatched pairing fails with ClassCastException only when the task
 * runs. Application cases cover motion and light sensing during a call, audio encoding and
 * recording shutdown, login, coupon and cloud-drive authorisation requests, and WebRTC
 * peer-connection events forwarded to the shared media object. Several cases hand work on to the
 * UI thread or to an HTTP callback that is keyed by its own id.
 */
package androidx.constraintlayout.motion.widget;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.SystemClock;

import androidx.room.MultiInstanceInvalidationClient;
import androidx.room.TransactionExecutor;
import androidx.work.impl.constraints.ConstraintListener;
import androidx.work.impl.constraints.trackers.ConstraintTracker;

import com.lorneno.remotecamera.CallActivity;
import com.lorneno.remotecamera.LoginActivity;
import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.my.UseCouponsActivity;
import com.lorneno.remotecamera.netdisk.CodeAuthActivity;
import com.lorneno.remotecamera.netdisk.NetdiskAuthActivity;
import com.lorneno.remotecamera.util.BaseMedia;

import app.callback.DispatchTask;

import app.callbacks2.CallClickListener;
import app.callbacks2.CallThumbnailTask;
import app.callbacks2.CallUiUpdateTask;
import app.callbacks2.LoginClickListener;
import app.callbacks2.VideoRecorder;
import app.callbacks2.WechatAuthListener;

import codec.Base64Codec;

import account.ui.CouponApplyClickListener;

import app.callback2.MultiCallback;

import logging.Logger2;

import app.media.AiDetector;
import app.media.CommonUtils;
import app.media.MediaRestartTask;
import app.media.PeerObserver;
import app.media.CallbackDispatcher;
import app.media.SdpObserverImpl;

import app.netdisk.ui.CodeAuthClickListener;
import app.netdisk.ui.NetdiskAuthClickListener;


import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.VideoTrack;

/**
 * Immutable task record: the three final fields are set once by the constructor, and run() reads
 * them without locking, so one instance may be posted more than once.
 */
public final class TaskRunnable implements Runnable {
   /**
    * Selects the branch in run(); any value outside 0 to 27, negative ones included, falls to the
    * default branch.
    */
   public final int taskId;
   /**
    * Receiver of the action; its required type depends on taskId, for example a CallActivity for
    * ids 9 and 10 or a PeerObserver for ids 23 to 27.
    */
   public final Object target;
   /**
    * Payload for the action, such as a phone number, a sensor event, a PCM chunk, a latch or an
    * SDP; it may be a library object shared with the caller.
    */
   public final Object argument;

   public TaskRunnable(int taskId, Object target, Object argument) {
      this.taskId = taskId;
      this.target = target;
      this.argument = argument;
   }

   @Override
   public final void run() {
      // Each branch returns on its own, so no case falls through into another except the grouped
      // empty ones.
      switch (this.taskId) {
         // Cases 0-8 stand for lambdas of the constraintlayout, room, window and work libraries;
         // no app code posts them. Where the library has a public call that does the same, it is
         // used; the others touch private library state and do nothing here.
         case 0:
             return;
         case 1:
             ((MultiInstanceInvalidationClient) this.target).getInvalidationTracker()
                 .notifyObserversByTableNames((String[]) this.argument);
             return;
         case 2:
             // scheduleNext sits in finally so the executor moves on to its next queued task even
             // when this one throws.
             try {
                ((Runnable) this.target).run();
             } finally {
                ((TransactionExecutor) this.argument).scheduleNext();
             }
             return;
         case 3:
         case 4:
         case 5:
             return;
         case 6:
             // Each listener gets the tracker's current state read at delivery time, not a value
             // captured when the task was posted.
             for (Object listener : (List) this.target) {
                ((ConstraintListener) listener).onConstraintChanged(((ConstraintTracker) this.argument).getState());
             }
             return;
         case 7:
         case 8:
             return;
         case 9: {
             CallActivity callActivity = (CallActivity) this.target;
             String src = (String) this.argument;

             // Fails fast with NullPointerException if no activity was given, before any UI work
             // is queued.
             callActivity.getClass();
             // The thumbnail work runs on the UI thread because it touches views; mode 0 picks the
             // branch inside CallThumbnailTask.
             callActivity.runOnUiThread(new CallThumbnailTask(callActivity, src, 0));
             return;
         }
         case 10: {
             CallActivity callActivity = (CallActivity) this.target;
             SensorEvent sensorEvent = (SensorEvent) this.argument;

             callActivity.getClass();
             Sensor sensor = sensorEvent.sensor;
             // Events without a sensor are ignored entirely, so neither the accelerometer nor the
             // light branch runs.
             if (sensor != null) {
               if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                  float[] values = sensorEvent.values;
                  // Readings are truncated toward zero, so motion below one unit on an axis
                  // produces no change; 0.9 and -0.9 both become 0.
                  int xValue = (int) values[0];
                  int yValue = (int) values[1];
                  int zValue = (int) values[2];

                  // Wall-clock seconds are used for the debounce below, while lastMoveTime further
                  // down stores milliseconds since boot.
                  long currentTime = Calendar.getInstance().getTimeInMillis() / 1000L;

                  int deltaX = Math.abs(callActivity.lastSensorX - xValue);
                  int deltaY = Math.abs(callActivity.lastSensorY - yValue);
                  int deltaZ = Math.abs(callActivity.lastSensorZ - zValue);
                  // Largest axis change; a tie for the largest counts as no change
                  int maxDiff = deltaX;
                  // Example: deltas (2, 5, 1) give maxDiff 5 through the deltaY branch; deltas (3,
                  // 3, 1) have no single largest value and give 0; deltas (4, 1, 2) skip this
                  // block and keep 4.
                  if (deltaX <= deltaY || deltaX <= deltaZ) {
                     if (deltaY > deltaX && deltaY > deltaZ) {
                        maxDiff = deltaY;
                     } else if (deltaZ > deltaX && deltaZ > deltaY) {
                        maxDiff = deltaZ;
                     } else {
                        maxDiff = 0;
                     }
                  }

                  // A move is accepted only if some axis changed by at least one unit and more
                  // than three seconds have passed since the last accepted move; otherwise the
                  // device counts as still, even while shaking within that window.
                  if (maxDiff < 1 || currentTime - callActivity.lastMoveTimeSec <= 3L) {
                     callActivity.isStill = true;
                  } else {
                     callActivity.lastMoveTimeSec = currentTime;
                     Logger2.logDebug("CallActivity", " sensor isMoveorchanged....");
                     callActivity.isStill = false;
                     callActivity.lastMoveTime = SystemClock.elapsedRealtime();
                  }

                  // The baseline is updated on every reading, accepted or not, so each comparison
                  // is against the immediately preceding sample.
                  callActivity.lastSensorX = xValue;
                  callActivity.lastSensorY = yValue;
                  callActivity.lastSensorZ = zValue;
               }

               // Light readings are recorded only while the light feature is on and a call is
               // active; the accelerometer branch above does not use these flags.
               if (callActivity.lightEnabled && callActivity.isInCall && sensorEvent.sensor.getType() == Sensor.TYPE_LIGHT) {
                  // A fresh builder is made for each reading, so the log text holds only the
                  // latest value.
                  callActivity.lightLog = new StringBuilder().append("光的强度值：");
                  float lightValue = sensorEvent.values[0];
                  callActivity.lightValue = lightValue;
                  callActivity.lightLog.append(lightValue);
                  // Mode 15 selects the CallUiUpdateTask branch that shows the stored light value;
                  // it runs on the UI thread because it touches views.
                  callActivity.runOnUiThread(new CallUiUpdateTask(callActivity, 15));
               }
             }
             return;
         }
         case 11: {
             CallClickListener callClickListener = (CallClickListener) this.target;
             String mobile = (String) this.argument;

             callClickListener.getClass();
             // Hands the phone number to a second dispatcher task, id 3 in the network package,
             // and runs it on the listener's activity UI thread.
             app.remotecamera.net.TaskRunnable indexedTask = new app.remotecamera.net.TaskRunnable(3, callClickListener, mobile);
             callClickListener.activity.runOnUiThread(indexedTask);
             return;
         }
         case 12: {
             VideoRecorder videoRecorder = (VideoRecorder) this.target;
             byte[] audioData = (byte[]) this.argument;

             // Locks the recorder so this chunk's encoder setup, queueing and timestamp advance
             // cannot interleave with other blocks synchronized on the same recorder.
             synchronized (videoRecorder) {
               try {
                  int inputIndex;
                  // The audio encoder is created lazily on the first chunk after recording starts;
                  // segmentStarted stops later chunks from creating it again.
                  if (!videoRecorder.segmentStarted) {
                     if (CallActivity.isRecordingStarted) {
                        try {
                           // A creation failure is logged and the setup continues; any exception
                           // from the following calls is caught by the outer handler.
                           videoRecorder.audioEncoder = MediaCodec.createEncoderByType("audio/mp4a-latm");
                        } catch (IOException ex) {
                           ex.printStackTrace();
                           videoRecorder.logger.error("MyVideoRecorderNew" + ex.getMessage());
                        }

                        MediaFormat audioFormat = VideoRecorder.createAudioFormat();
                        videoRecorder.audioEncoder.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                        videoRecorder.audioEncoder.start();
                        // The input and output buffer arrays are cached once per encoder and
                        // indexed by the values that the dequeue calls return.
                        videoRecorder.inputBuffersAudio = videoRecorder.audioEncoder.getInputBuffers();
                        videoRecorder.encoderBuffers = videoRecorder.audioEncoder.getOutputBuffers();
                        videoRecorder.segmentStarted = true;
                     }
                  }

                  // Chunks are dropped when there is no muxer, recording has stopped or no encoder
                  // exists, so nothing is queued before the muxer is ready.
                  if (videoRecorder.muxer == null || !CallActivity.isRecordingStarted || videoRecorder.audioEncoder == null) {
                     return;
                  }

                  // A timeout of 0 does not wait; when no input buffer is free the index is
                  // negative and this chunk is dropped, but the drain below still runs.
                  inputIndex = videoRecorder.audioEncoder.dequeueInputBuffer(0L);
                  if (inputIndex >= 0) {
                     ByteBuffer inputBuffer = videoRecorder.inputBuffersAudio[inputIndex];
                     ((Buffer) inputBuffer).clear();
                     inputBuffer.put(audioData);
                     // The chunk is stamped with the running timestamp before that timestamp is
                     // advanced, so the first chunk of a segment uses the recorder's starting
                     // value.
                     videoRecorder.audioEncoder.queueInputBuffer(inputIndex, 0, audioData.length, videoRecorder.startTimeUs, 0);

                     // Duration grows linearly with chunk size at 11 microseconds per byte; for
                     // example a 2048-byte chunk advances the clock by 22528 microseconds.
                     long frameDurationUs = audioData.length * 11L;
                     videoRecorder.startTimeUs += frameDurationUs;
                  }

                  // Draining after every chunk moves encoded output toward the muxer so the
                  // encoder's output buffers do not fill up.
                  videoRecorder.drainAudioEncoder();
               } catch (Exception ex) {
                  videoRecorder.logger.error("MyVideoRecorderNew" + ex.getMessage());
               }
             }

             return;
         }
         case 13: {
             VideoRecorder videoRecorder = (VideoRecorder) this.target;
             CountDownLatch latch = (CountDownLatch) this.argument;

             videoRecorder.getClass();

             try {
                // The countdown sits in finally so a thread waiting on the latch is released even
                // if stopping the recorder throws.
                videoRecorder.stopRecording();
             } finally {
                latch.countDown();
             }

             return;
         }
         case 14: {
             VideoRecorder videoRecorder = (VideoRecorder) this.target;
             VideoFrame videoFrame = (VideoFrame) this.argument;

             videoRecorder.getClass();

             try {
                // The frame is released in finally, whether rendering succeeds or throws, so its
                // buffer is always returned.
                videoRecorder.renderFrame(videoFrame, videoRecorder.muxer);
             } finally {
                videoRecorder.releaseFrame(videoFrame);
             }

             return;
         }
         case 15: {
             WechatAuthListener wechatAuthListener = (WechatAuthListener) this.target;
             String authCode = (String) this.argument;

             LoginActivity loginActivity = wechatAuthListener.activity;

             try {
                // The authorisation code from the login callback is sent to the token endpoint
                // with the app id and secret as query parameters.
                String webchatAuthInfo = new StringBuilder().append(loginActivity.getString(R.string.wx_auth_url)).append("?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=").append(authCode).append("&grant_type=authorization_code").toString();
                Logger2 logger = loginActivity.logger;
                String TAG = loginActivity.logTag;
                // The full request URL carries the app secret, so only its base is logged
                logger.info(TAG, "onAuthFinish: url: " + loginActivity.getString(R.string.wx_auth_url));

                String tokenResponse = com.bumptech.glide.HttpHelper.fetch(webchatAuthInfo);
                // The token response carries the access token, so only its size is logged
                logger.info(TAG, "服务器返回: " + tokenResponse.length());

                // getString throws JSONException when openid or access_token is absent, as in an
                // error reply, and control jumps to the catch below.
                JSONObject jsonObj = new JSONObject(tokenResponse);
                String openid = jsonObj.getString("openid");
                String accessToken = jsonObj.getString("access_token");

                String userInfoWebchatUrl = loginActivity.getString(R.string.wx_user_info_url);
                // The second request uses the token and openid from the first reply to fetch the
                // user's profile.
                String profileResponse = com.bumptech.glide.HttpHelper.fetch(userInfoWebchatUrl + "?access_token=" + accessToken + "&openid=" + openid);
                logger.info(TAG, "服务器返回: " + profileResponse);

                JSONObject userJson = new JSONObject(profileResponse);

                // The raw profile JSON is stored before any fields are read, so it is saved even
                // if a later field lookup fails.
                loginActivity.preferencesEditor.putString(loginActivity.getString(R.string.webchat_all_profile_info), profileResponse).apply();
                String unionId = userJson.getString("unionid");
                String openId = userJson.getString("openid");
                String nickName = userJson.getString("nickname");

                // Every field below is required; a missing key throws and skips the stored fields
                // and the user lookup.
                int sex = userJson.getInt("sex");
                String headImgurl = userJson.getString("headimgurl");
                String language = userJson.getString("language");
                String city = userJson.getString("city");
                String province = userJson.getString("province");
                String country = userJson.getString("country");

                JSONArray privilege = userJson.getJSONArray("privilege");

                logger.info(TAG, "unionid: " + unionId);
                logger.info(TAG, "openid: " + openId);
                logger.info(TAG, "nickName: " + nickName);
                logger.info(TAG, "sex: " + sex);
                logger.info(TAG, "headimgurl: " + headImgurl);
                logger.info(TAG, "language: " + language);
                logger.info(TAG, "city: " + city);
                logger.info(TAG, "province: " + province);
                logger.info(TAG, "country: " + country);
                logger.info(TAG, "privilege: " + privilege);

                // Each put is applied separately; apply() writes to disk asynchronously, so the
                // call returns before the write finishes.
                loginActivity.preferencesEditor.putString(loginActivity.getString(R.string.webchat_unionid), unionId).apply();
                loginActivity.preferencesEditor.putString(loginActivity.getString(R.string.webchat_openid), openId).apply();
                loginActivity.preferencesEditor.putString(loginActivity.getString(R.string.webchat_nickName), nickName).apply();
                loginActivity.preferencesEditor.putString(loginActivity.getString(R.string.webchat_profile_photo), headImgurl).apply();

                DispatchTask dispatchTask = new DispatchTask();
                // Looks the user up on the app server by unionid; this runs only if every earlier
                // step succeeded.
                dispatchTask.queryUserByUnionId(loginActivity, unionId);
             }
             catch (Exception ex) {
                ex.printStackTrace();
                Logger2 logger = wechatAuthListener.activity.logger;
                String TAG = wechatAuthListener.activity.logTag;
                String errorMsg = ex.getMessage();
                LoginActivity activity = wechatAuthListener.activity;
                logger.reportError(TAG, errorMsg, ex, activity);
             }

             return;
         }
         case 16: {
             LoginClickListener registerClickListener = (LoginClickListener) this.target;
             String phoneNumber = (String) this.argument;

             LoginActivity loginActivity = registerClickListener.activity;

             try {
                // Six-character token drawn only from the digits 1 to 9, so it never contains 0.
                loginActivity.pendingToken = CommonUtils.randomString(6, "123456789");
                // Builds a new 2048-bit RSA key pair on each registration attempt; key generation
                // can be slow, so this runs off the UI thread.
                KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
                kpg.initialize(2048);

                KeyPair key = kpg.generateKeyPair();
                PublicKey pubkey = key.getPublic();
                // Only the public key is Base64-encoded and kept on the activity; it is also the
                // value sent to the server below.
                loginActivity.pendingAccount = new String(Base64Codec.encode(pubkey.getEncoded()));
                HashMap hashMap = new HashMap();
                hashMap.put("mobilenumber", phoneNumber);
                hashMap.put("pubkey", loginActivity.pendingAccount);
                String savingNewPhoneUrl = loginActivity.getString(R.string.save_new_phone_url);
                // Result code 17 selects the MultiCallback branch that handles the server's reply
                // to this registration, with the phone number kept for it.
                MultiCallback multiCallback = new MultiCallback(registerClickListener, phoneNumber, 17);
                com.bumptech.glide.HttpHelper.post(savingNewPhoneUrl, hashMap, multiCallback);
             }
             catch (Exception ex) {
                ex.printStackTrace();
                Logger2 logger = registerClickListener.activity.logger;
                String TAG = registerClickListener.activity.logTag;
                String errorMsg = ex.getMessage();
                LoginActivity activity = registerClickListener.activity;
                logger.reportError(TAG, errorMsg, ex, activity);
             }

             return;
         }
         case 17: {
             CouponApplyClickListener couponApplyClickListener = (CouponApplyClickListener) this.target;
             String couponsCode = (String) this.argument;

             String queryCouponsUrl = couponApplyClickListener.activity.getString(R.string.query_coupons_code);
             HashMap parameters = new HashMap();
             parameters.put("coupons_code", couponsCode);
             try {
                // Result code 25 selects the branch that handles the coupon-lookup reply for this
                // code.
                MultiCallback multiCallback = new MultiCallback(couponApplyClickListener, couponsCode, 25);
                com.bumptech.glide.HttpHelper.post(queryCouponsUrl, parameters, multiCallback);
             }
             catch (Exception ex) {
                ex.printStackTrace();
                Logger2 logger = couponApplyClickListener.activity.logger;
                String errorMsg = ex.getMessage();
                UseCouponsActivity activity = couponApplyClickListener.activity;
                logger.reportError("UseCouponsActivity", errorMsg, ex, activity);
             }

             return;
         }
         case 18: {
             CodeAuthClickListener codeAuthClickListener = (CodeAuthClickListener) this.target;
             String authCode = (String) this.argument;

             try {
                // Any failure of the exchange, I/O or otherwise, is shown to the user through the
                // activity's logger.
                codeAuthClickListener.activity.exchangeAuthCode(authCode);

             } catch (IOException ex) {
                ex.printStackTrace();
                Logger2 logger = codeAuthClickListener.activity.logger;
                String errorMsg = ex.getMessage();
                String TAG = codeAuthClickListener.activity.tag;
                logger.showError(TAG, errorMsg, codeAuthClickListener.activity);
             } catch (Exception ex) {
                ex.printStackTrace();
                Logger2 logger = codeAuthClickListener.activity.logger;
                String errorMsg = ex.getMessage();
                String TAG = codeAuthClickListener.activity.tag;
                logger.showError(TAG, errorMsg, codeAuthClickListener.activity);
             }

             return;
         }
         case 19: {
             CodeAuthClickListener codeAuthClickListener = (CodeAuthClickListener) this.target;
             String userInfoUrl = (String) this.argument;

             try {
                // Code 21 selects the CallbackDispatcher branch that parses the user-info reply
                // for this listener.
                CallbackDispatcher restTask = new CallbackDispatcher(21, codeAuthClickListener);
                com.bumptech.glide.HttpHelper.get(userInfoUrl, restTask);
             }
             catch (Exception ex) {
                ex.printStackTrace();
                CodeAuthActivity codeAuthActivity = codeAuthClickListener.activity;
                Logger2 logger = codeAuthActivity.logger;
                String errorMsg = ex.getMessage();
                String TAG = codeAuthActivity.tag;
                logger.showError(TAG, errorMsg, codeAuthActivity);
             }

             return;
         }
         case 20: {
             NetdiskAuthActivity netdiskAuthActivity = (NetdiskAuthActivity) this.target;
             String userInfoUrl = (String) this.argument;

             try {
                // Result code 28 selects the MultiCallback branch for the activity, while the
                // listener variant below uses 27; the two codes keep the replies apart.
                MultiCallback multiCallback = new MultiCallback(netdiskAuthActivity, userInfoUrl, 28);
                com.bumptech.glide.HttpHelper.get(userInfoUrl, multiCallback);
             }
             catch (Exception ex) {
                ex.printStackTrace();
                Logger2.showError(netdiskAuthActivity.tag, ex.getMessage(), netdiskAuthActivity);
             }

             return;
         }
         case 21: {
             NetdiskAuthClickListener netdiskAuthClickListener = (NetdiskAuthClickListener) this.target;
             String userInfoUrl = (String) this.argument;

             try {
                MultiCallback multiCallback = new MultiCallback(netdiskAuthClickListener, userInfoUrl, 27);
                com.bumptech.glide.HttpHelper.get(userInfoUrl, multiCallback);
             }
             catch (Exception ex) {
                ex.printStackTrace();
                NetdiskAuthActivity netdiskAuthActivity = netdiskAuthClickListener.activity;
                Logger2 logger = netdiskAuthActivity.logger;
                String errorMsg = ex.getMessage();
                String TAG = netdiskAuthActivity.tag;
                logger.showError(TAG, errorMsg, netdiskAuthActivity);
             }

             return;
         }
         case 22: {
             AiDetector aiDetector = (AiDetector) this.target;
             ArrayList members = (ArrayList) this.argument;

             // Passes the detected list straight to the media object; no filtering or copying
             // happens here.
             aiDetector.media.onDetectionResults(members);
             return;
         }
         case 23: {
             PeerObserver peerObserver = (PeerObserver) this.target;
             IceCandidate candidate = (IceCandidate) this.argument;

             try {
                // Sends the locally gathered candidate to the peer; JSON building and MQTT
                // publishing failures are only logged, so that candidate is lost.
                peerObserver.media.sendLocalIceCandidate(candidate);
             }
             catch (JSONException e) {
                e.printStackTrace();
                BaseMedia.log.error("BaseMedia" + e.getMessage());
             }
             catch (MqttException e) {
                e.printStackTrace();
                BaseMedia.log.error("BaseMedia" + e.getMessage());
             }
             return;
         }
         case 24: {
             PeerObserver peerObserver = (PeerObserver) this.target;
             PeerConnection.PeerConnectionState state = (PeerConnection.PeerConnectionState) this.argument;

             BaseMedia.log.debug("BaseMedia PeerConnectionState: " + state);
             BaseMedia media = peerObserver.media;
             // Connection states other than the three named ones are only logged.
             if (state == PeerConnection.PeerConnectionState.CONNECTED) {
                // Mode 3 selects the MediaRestartTask branch run on the UI thread once the peer
                // connection is up.
                media.runOnUiThread(new MediaRestartTask(media, 3));
             } else if (state == PeerConnection.PeerConnectionState.DISCONNECTED) {
                try {
                   // The shared flag is cleared before the disconnect handler runs, so code that
                   // reads it sees the call as down during teardown.
                   BaseMedia.isConnected = false;
                   media.handleDisconnect();
                } catch (InterruptedException e) {
                   e.printStackTrace();
                }
             } else if (state == PeerConnection.PeerConnectionState.FAILED) {
                // A failed DTLS handshake is reported as a peer error rather than treated as an
                // ordinary disconnect.
                BaseMedia.notifyPeerError(media, "DTLS connection failed.");
             }
             return;
         }
         case 25: {
             PeerObserver peerObserver = (PeerObserver) this.target;
             PeerConnection.IceConnectionState state = (PeerConnection.IceConnectionState) this.argument;

             BaseMedia.log.debug("BaseMedia IceConnectionState: " + state);
             // Works alongside the peer-connection state above; ICE CONNECTED triggers
             // onConnected, and its failures are printed but not rethrown.
             if (state == PeerConnection.IceConnectionState.CONNECTED) {
                try {
                   peerObserver.media.onConnected();
                } catch (Exception e) {
                   e.printStackTrace();
                }
             } else if (state == PeerConnection.IceConnectionState.DISCONNECTED) {
                peerObserver.media.onCallEnded();
             } else if (state == PeerConnection.IceConnectionState.FAILED) {
                BaseMedia.notifyPeerError(peerObserver.media, "ICE connection failed.");
             }
             return;
         }
         case 26: {
             PeerObserver peerObserver = (PeerObserver) this.target;
             MediaStream stream = (MediaStream) this.argument;

             // Streams without video are ignored; only the first video track is used even if
             // several arrive.
             if (stream.videoTracks.size() >= 1) {
                VideoTrack videoTrack = stream.videoTracks.get(0);
                BaseMedia media = peerObserver.media;
                // The track is stored before the sinks are attached, because the loop and the
                // detector branch reach it through media.remoteVideoTrack.
                media.remoteVideoTrack = videoTrack;
                videoTrack.setEnabled(true);
                List trackList = media.remoteSinks;
                // A null sink list means no renderer was registered, so the track is only stored
                // and enabled.
                if (trackList != null) {
                   for (VideoSink sink : (List<VideoSink>) trackList) {
                      media.remoteVideoTrack.addSink(sink);
                   }
                }

                // The AI detector receives frames only for receive-only sessions that are
                // recording with the detection preference on, which defaults to off.
                if (media.receiveOnly && media.isRecording &&
                    media.prefs.getBoolean(media.getString(R.string.key_enable_monitor_ai_detect), false)) {
                   AiDetector remoteSink = media.aiDetector;
                   if (remoteSink != null) {
                      media.remoteVideoTrack.addSink(remoteSink);
                   }
                }
             }
             return;
         }
         case 27: {
             PeerObserver peerObserver = (PeerObserver) this.target;
             IceCandidate[] candidates = (IceCandidate[]) this.argument;

             try {
                // Tells the peer to drop candidates that are no longer valid; failures are logged
                // the same way as for new candidates.
                peerObserver.media.sendRemoveCandidates(candidates);
             } catch (JSONException e) {
                e.printStackTrace();
                BaseMedia.log.error("BaseMedia" + e.getMessage());
             } catch (MqttException e) {
                e.printStackTrace();
                BaseMedia.log.error("BaseMedia" + e.getMessage());
             }
             return;
         }
         default: {
             SdpObserverImpl sdpObserverImpl = (SdpObserverImpl) this.target;
             SessionDescription sessionDescription = (SessionDescription) this.argument;

             BaseMedia media = sdpObserverImpl.media;
             // Setting the local description is skipped when the connection is gone or closed,
             // because a late SDP callback can arrive after teardown.
             if (media.peerConnection != null && !media.peerConnectionClosed) {
                BaseMedia.log.debug("BaseMedia Set local SDP from " + sessionDescription.type);
                // The shared media sdpObserver receives the outcome of setting the description,
                // not the observer that created it.
                media.peerConnection.setLocalDescription(media.sdpObserver, sessionDescription);
             }
             return;
         }
      }
   }
}
