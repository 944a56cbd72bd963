/*
 * Runs the camera side of a WebRTC call as an activity base class, signalled through JSON text
 * messages that sendMessage posts to a room code. A session is prepared by setCaptureParams, then
 * setupMediaConstraints and createPeerConnection. Incoming messages pass through onEvent into
 * onMessage, which dispatches on their "type" field to tear down, renegotiate, switch camera or
 * flash, or apply remote SDP and ICE candidates. Local SDP and candidates leave through the send
 * methods, and remote SDP is rewritten by setRemoteSdp before it is applied. Camera and error work
 * is queued as MediaCameraTask on one static single-thread executor, while the many empty public
 * methods are hooks a subclass can override.
 */
package com.lorneno.remotecamera.util;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.lorneno.remotecamera.BaseActivity;
import com.lorneno.remotecamera.R;

import logging.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.media.CaptureParams;
import app.media.MediaBroadcastReceiver;
import app.media.MediaCameraTask;
import app.media.MediaRestartTask;
import app.media.PeerObserver;
import app.media.ProxyVideoSink;
import app.media.AiDetector;
import app.media.SdpObserverImpl;

import org.apache.log4j.Logger;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpSender;
import org.webrtc.RtpTransceiver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.audio.JavaAudioDeviceModule;

import app.callbacks2.VideoRecorder;
import event.MessageEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseMedia extends BaseActivity {
    //region fields
    public static VideoRecorder activeRecorder;
    /**
     * Static, so one flag serves every instance; the constructor resets it to false, and while it
     * is true a "turnconnect" message leaves the current connection untouched.
     */
    public static boolean isRecording;
    /** Set once the peer connection reports CONNECTED (the " 已连接 " state). */
    public static boolean isPeerConnected;
    public static boolean isConnected;
    /**
     * Shared by all instances and single-threaded, so camera switches and peer-error tasks run one
     * at a time, in the order they were submitted.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static int connectCount = 0;
    public static final Logger log = Logger.getLogger(BaseMedia.class);
    public enum ConnectionState {
        NEW, CONNECTED, CLOSED, ERROR;
    }
    public Paint paint;

    public final boolean enableAudio = true;
    public final boolean enableVideo = true;
    public SurfaceTextureHelper surfaceHelper;
    public List<PeerConnection.IceServer> iceServers;

    public boolean onlyVoiceCall = false;
    public boolean isLocalStarted = false;
    public boolean isPreviewing = false;
    public String onlyVoiceCallText = "false";
    public int videoWidth = 0;
    public int videoHeight = 0;
    public String resolutionText = "";
    public RtpSender videoSender;

    public ProxyVideoSink videoSink;
    public List<VideoSink> remoteSinks;

    public PeerConnectionFactory peerConnectionFactory;
    public PeerConnection peerConnection;
    public boolean peerConnectionClosed;
    public boolean isLocalRestart = false;
    public boolean inCall = false;
    public boolean isInitiator = false;
    public boolean receiveOnly = false;
    public boolean isSessionStarted = false;
    public SessionDescription localDescription;
    public MediaConstraints audioConstraints;
    public MediaConstraints offerConstraints;
    public boolean isHost = false;
    public boolean captureStopped = true;
    public ArrayList pendingCandidates;
    public ArrayList parsedIceServers;
    /**
     * Taken when the instance is created; the "answer" branch of onMessage logs the delay measured
     * from this value.
     */
    public long startTime = SystemClock.elapsedRealtime();
    public long timestamp;
    public CaptureParams captureParams;
    public int frameRate = 0;
    public PeerObserver pcObserver = null;
    public SdpObserverImpl sdpObserver = null;
    public AudioSource audioSource;
    public VideoSource videoSource;
    public AudioTrack audioTrack;
    public VideoTrack videoTrack;
    public boolean isSdpSent = false;
    public JavaAudioDeviceModule audioDeviceModule = null;
    public boolean isIceDone = false;
    public VideoTrack remoteVideoTrack;
    /**
     * Chooses which track the AI detector sink is detached from on "turnconnect": the remote video
     * track when true, the local one when false.
     */
    public boolean useSecondTrack = false;
    public boolean isLocalSwitched = false;
    public VideoCapturer videoCapturer;
    public String statusMessage = "";
    public final Logger2 mediaLogger = Logger2.getInstance();
    public AiDetector aiDetector;
    public boolean hasAiDetector = false;
    public int analysisIntervalSeconds = 0;
    public int snapshotIntervalSeconds = 3;
    public String mobileNumber = "";
    public float scale = 0.0F;
    public ConnectionState connectionState = ConnectionState.NEW;
    public String roomCode = "";
    public boolean videoEnabled = false;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public boolean isStreaming = false;
    public boolean snapshotOnly = false;
    /**
     * Only its parity matters: the first "switch_flash_light" message makes it 1 and opens the
     * flash, the second makes it 2 and closes it.
     */
    public int flashToggleCount = 0;
    public int zoomLevel = 0;
    public String lastMessage = "";
    /**
     * Set when a "turnconnect" ends an active call, so the next "bye" also releases the audio
     * source, audio track and peer connection, then clears it.
     */
    public boolean wasConnected = false;
    /**
     * Created with the object but only registered in onCreate and unregistered in onDestroy.
     */
    public MediaBroadcastReceiver refreshReceiver = new MediaBroadcastReceiver(0, this);
//endregion

    public BaseMedia() {
        // Runs for every new instance and resets the static recording flag.
        isRecording = false;
    }

    //region helpers
    public static String joinWithSeparator(List list, String separator, boolean trailingSeparator) {
        // Puts the separator between elements in iteration order and once more at the end when
        // trailingSeparator is set; ["a","b"] with "," and true gives "a,b,". An empty list gives
        // "" even with trailingSeparator, and each element is cast to CharSequence, so a non-text
        // element throws ClassCastException.
        Iterator it = list.iterator();
        if (!it.hasNext()) {
            return "";
        } else {
            // Seeding the builder with the first element keeps the separator only between
            // elements.
            StringBuilder builder = new StringBuilder((CharSequence) it.next());

            while (it.hasNext()) {
                builder.append(separator);
                builder.append((CharSequence) it.next());
            }

            if (trailingSeparator) {
                builder.append(separator);
            }

            return builder.toString();
        }
    }


    /**
     * Turns the checked JSONException from put into an unchecked RuntimeException, so the
     * signalling methods build messages without their own try blocks.
     */
    public static void putJsonField(JSONObject jsonObject, String key, Object value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Moves the payload types of the named codec to the front of the first "m=video " line so that
     * codec is listed first. For "m=video 9 UDP/TLS/RTP/SAVPF 96 97 98" with "a=rtpmap:98
     * H264/90000" and codec "H264", the line becomes "m=video 9 UDP/TLS/RTP/SAVPF 98 96 97". The
     * SDP is returned unchanged when there is no video m-line, no matching rtpmap or an m-line
     * with too few fields.
     */
    public static String preferCodec(String sdp, String codec) {
        String[] lines = sdp.split("\r\n");

        int mLineIndex;
        for (mLineIndex = 0; mLineIndex < lines.length; ++mLineIndex) {
            if (lines[mLineIndex].startsWith("m=video ")) {
                break;
            }
        }
        if (mLineIndex >= lines.length) {
            mLineIndex = -1;
        }

        if (mLineIndex == -1) {
            log.warn("BaseMedia No mediaDescription line, so can't prefer " + codec);
            return sdp;
        } else {
            ArrayList codecPayloadTypes = new ArrayList();
            // The codec name is inserted into the pattern as is; "a=rtpmap:96 VP8/90000" matches
            // for "VP8" with group 1 "96". Every line of the SDP is scanned, not only the video
            // section.
            Pattern pattern = Pattern.compile("^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$");

            for (String line : lines) {
                Matcher codecMatcher = pattern.matcher(line);
                if (codecMatcher.matches()) {
                    codecPayloadTypes.add(codecMatcher.group(1));
                }
            }

            if (codecPayloadTypes.isEmpty()) {
                log.warn("BaseMedia No payload types with name " + codec);
                return sdp;
            } else {
                String origMLine = lines[mLineIndex];
                List<String> origLineParts = Arrays.asList(origMLine.split(" "));
                String newMLine;
                // Fields 0 to 2 are media, port and protocol, so payload types start at index 3; a
                // line with no payload type cannot be reordered.
                if (origLineParts.size() <= 3) {
                    log.error("BaseMedia Wrong SDP media description format: " + origMLine);
                    newMLine = null;
                } else {
                    List<String> header = origLineParts.subList(0, 3);
                    List<String> unpreferredPayloadTypes = new ArrayList(origLineParts.subList(3, origLineParts.size()));
                    // Removing the preferred types from the rest keeps each payload type on the
                    // new line once.
                    unpreferredPayloadTypes.removeAll(codecPayloadTypes);
                    List<String> newLineParts = new ArrayList();
                    newLineParts.addAll(header);
                    newLineParts.addAll(codecPayloadTypes);
                    newLineParts.addAll(unpreferredPayloadTypes);
                    newMLine = joinWithSeparator(newLineParts, " ", false);
                }

                if (newMLine == null) {
                    return sdp;
                }
                log.debug("BaseMedia Change media description from: " + origMLine + " to " + newMLine);
                lines[mLineIndex] = newMLine;
                // The trailing separator makes the result end in "\r\n", as every SDP line must.
                return joinWithSeparator(Arrays.asList(lines), "\r\n", true);
            }
        }
    }

    /**
     * Unlike putJsonField, a failing put is only printed here, and the object is returned without
     * a "type" field.
     */
    public static JSONObject jsonWithType(String type) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    //region signalling
    public final void sendLocalDescription(final SessionDescription sdp) throws JSONException, MqttException {
        // The message is labelled by role, not by sdp.type: an initiator sends "offer" only while
        // connectionState is CONNECTED, which onMessage sets on "turnconnect", and otherwise only
        // logs an error; a non-initiator always sends "answer".
        if (isInitiator) {
            if (connectionState != ConnectionState.CONNECTED) {
                logPeerConnectionError(
                        "Sending offer SDP in non connected state.");
            } else {
                JSONObject json = new JSONObject();
                putJsonField(json, "sdp", sdp.description);
                putJsonField(json, "type", "offer");
                sendMessage(json.toString(), roomCode);
            }
        } else {
            JSONObject json = new JSONObject();
            putJsonField(json, "sdp", sdp.description);
            putJsonField(json, "type", "answer");
            sendMessage(json.toString(), roomCode);
        }
    }

    public void onHangupRequested() {

    }

    /**
     * The fields label, id and candidate carry sdpMLineIndex, sdpMid and sdp, the same names the
     * "candidate" branch of onMessage reads back into an IceCandidate. An initiator sends only
     * while connectionState is CONNECTED.
     */
    public final void sendLocalIceCandidate(final IceCandidate candidate) throws JSONException, MqttException {
        JSONObject json = new JSONObject();
        putJsonField(json, "type", "candidate");
        putJsonField(json, "label", candidate.sdpMLineIndex);
        putJsonField(json, "id", candidate.sdpMid);
        putJsonField(json, "candidate", candidate.sdp);

        if (isInitiator) {
            if (connectionState != ConnectionState.CONNECTED) {
                logPeerConnectionError(
                        "Sending ICE candidate in non connected state.");
                return;
            } else {
                sendMessage(json.toString(), roomCode);
                log.debug("sendLocalIceCandidate: Sending ICE candidate sucess");
            }
        } else {
            sendMessage(json.toString(), roomCode);
            log.debug("sendLocalIceCandidate: Sending ICE candidate sucess");
        }
    }

    /**
     * Builds one array entry per removed candidate with the same field names as a single
     * candidate. The message is sent only when this side is the initiator and connectionState is
     * CONNECTED; otherwise it is built and dropped.
     */
    public final void sendRemoveCandidates(final IceCandidate[] candidates) throws JSONException, MqttException {
        JSONObject json = new JSONObject();
        putJsonField(json, "type", "remove-candidates");
        JSONArray jsonArray = new JSONArray();
        for (final IceCandidate candidate : candidates) {
            JSONObject jsonCandidate = new JSONObject();
            putJsonField(jsonCandidate, "label", candidate.sdpMLineIndex);
            putJsonField(jsonCandidate, "id", candidate.sdpMid);
            putJsonField(jsonCandidate, "candidate", candidate.sdp);
            jsonArray.put(jsonCandidate);
        }
        putJsonField(json, "candidates", jsonArray);
        if (isInitiator) {
            if (connectionState != ConnectionState.CONNECTED) {
                logPeerConnectionError(
                        "Sending ICE candidate removals in non connected state.");
                return;
            }
            sendMessage(json.toString(), roomCode);
        }
    }

    // Set remote SDP.
    public final void setRemoteSdp(SessionDescription remoteSdp) {
        // Does nothing when there is no peer connection or it is marked closed. The remote SDP
        // text is rewritten in two passes, codec preference then opus bitrate, and the result is
        // applied with the type unchanged, reported asynchronously to sdpObserver.
        if (peerConnection != null && !peerConnectionClosed) {
            String sdpDescription = remoteSdp.description;
            if (hasVideoCapture()) {
                // Reordering only happens when video is captured; mapCodecName turns the
                // configured codec such as "H264 High" into the rtpmap name "H264".
                sdpDescription = preferCodec(sdpDescription, mapCodecName(captureParams));
            }

            String[] lines = sdpDescription.split("\r\n");

            int sessionLine;
            Pattern p = Pattern.compile("^a=rtpmap:(\\d+) opus(/\\d+)+[\r]?$");
            String opusPayloadType = null;
            Matcher m;
            // Stops at the first opus rtpmap, so sessionLine keeps that line's index for inserting
            // an fmtp line right after it.
            for (sessionLine = 0; sessionLine < lines.length; ++sessionLine) {
                m = p.matcher(lines[sessionLine]);
                if (m.matches()) {
                    opusPayloadType = m.group(1);
                    break;
                }
            }

            if (opusPayloadType != null) {
                log.debug("BaseMedia Found opus rtpmap " + opusPayloadType + " at " + lines[sessionLine]);
                // Matches an fmtp line for the opus payload with at least one key=number
                // parameter. "a=fmtp:111 minptime=10;useinbandfec=1" becomes "a=fmtp:111
                // minptime=10;useinbandfec=1; maxaveragebitrate=1700000", and only the first such
                // line is changed.
                p = Pattern.compile("^a=fmtp:" + opusPayloadType + " \\w+=\\d+.*[\r]?$");
                boolean hasBitrateLine = false;

                // Raise the opus bitrate on an existing fmtp line, or add one after the rtpmap line.
                for (int i = 0; i < lines.length; ++i) {
                    m = p.matcher(lines[i]);
                    if (m.matches()) {
                        log.debug("BaseMedia Found opus " + lines[i]);
                        hasBitrateLine = true;
                        lines[i] = lines[i] + "; maxaveragebitrate=1700000";
                        log.debug("BaseMedia Update remote SDP line: " + lines[i]);
                        break;
                    }
                }
                StringBuilder newSdpDescription = new StringBuilder();

                // Rebuilds the text with "\r\n" after every line; when no fmtp line was found,
                // "a=fmtp:111 maxaveragebitrate=1700000" is added right after the rtpmap line of
                // payload 111.
                for (int i = 0; i < lines.length; ++i) {
                    newSdpDescription.append(lines[i]).append("\r\n");
                    if (!hasBitrateLine && i == sessionLine) {
                        String bitrateLine = "a=fmtp:" + opusPayloadType + " maxaveragebitrate=1700000";
                        log.debug("BaseMedia Add remote SDP line: " + bitrateLine);
                        newSdpDescription.append(bitrateLine).append("\r\n");
                    }
                }
                sdpDescription = newSdpDescription.toString();
            } else {
                log.warn("BaseMedia No rtpmap for opus codec");
            }

            log.debug("BaseMedia Set remote SDP.");
            SessionDescription sdpRemote = new SessionDescription(remoteSdp.type, sdpDescription);
            peerConnection.setRemoteDescription(sdpObserver, sdpRemote);
        }

    }

    public void onCallPaused() {

    }

    /**
     * Rebuilds offerConstraints exactly as setupMediaConstraints does: audio is always requested
     * and video only when hasVideoCapture is true. The offer arrives asynchronously at
     * sdpObserver, and the "offer" branch of onMessage later reuses these constraints for its
     * answer.
     */
    public final void createOffer() {
        if (peerConnection != null && !peerConnectionClosed) {
            log.debug("BaseMedia PC Create OFFER");
            offerConstraints = new MediaConstraints();
            offerConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
            offerConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair(
                            "OfferToReceiveVideo", Boolean.toString(hasVideoCapture())));
            peerConnection.createOffer(sdpObserver, offerConstraints);
            log.debug("BaseMedia peerConnection.createOffer success !");
        }
    }

    /**
     * The call takes the messages of this phone's own client, which CallActionTask subscribes to
     * the room; on a monitor the device's own client of the same room brings each one again.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    @Override
    public void onEvent(MessageEvent e) throws JSONException, IOException, InterruptedException {
        if (e.clientId.equals(clientId)) {
            super.onEvent(e);
        }
    }

    /**
     * Parses the message and dispatches on "type". Any throwable from a branch, such as a
     * JSONException for a missing field, leaves through sneakyThrow unchanged, because this
     * override declares no checked exceptions.
     */
    @Override
    public final void onMessage(String message) {
        try {
            log.debug("args[0]=" + message);
            JSONObject json = null;
            String type = null;
            String clientId;
            try {
                json = new JSONObject(message);
                type = json.getString("type");
                clientId = json.getString("client_id");
            } catch (JSONException e) {
                e.printStackTrace();
                clientId = "";
            }
            // Ignore messages sent by this client itself.
            if (!clientId.equals(BaseActivity.clientId) && type != null) {
                if (type.equals("is_or_not_online")) {
                    // Only a probe from a monitor for this device's own room code is answered,
                    // with "from" set to "camera" and the same code; probes for other rooms get no
                    // reply.
                    if (json.getString("from").equals("monitor")) {
                        String sendRoomCode = json.getString("send_room_code");
                        if (sendRoomCode.equals(roomCode)) {
                            JSONObject reply = new JSONObject();
                            reply.put("type", "is_or_not_online");
                            reply.put("send_room_code", sendRoomCode);
                            reply.put("from", "camera");
                            sendMessage(reply.toString(), sendRoomCode);
                        }
                    }
                } else if (type.equals("turnconnect")) {
                    onlyVoiceCallText = json.getString("only_voice_call");
                    // Any value other than the text "true" selects a full video call.
                    if (onlyVoiceCallText.equals("true")) {
                        onlyVoiceCall = true;
                    } else {
                        onlyVoiceCall = false;
                    }
                    videoWidth = json.getInt("video_width");
                    videoHeight = json.getInt("video_height");
                    // For example video_width 640 and video_height 480 give "640 x 480".
                    resolutionText = videoWidth + " x " + videoHeight;
                    // Teardown before a new connection, skipped while recording. The AI detector
                    // is detached first, then the call is ended, the peer connection is disposed
                    // and the observers are dropped, so the next createPeerConnection builds fresh
                    // ones. Only then is the video track disposed and the session reset.
                    if (!isRecording) {
                        // Marking CONNECTED here is what lets an initiator's sendLocalDescription
                        // and sendLocalIceCandidate actually send.
                        connectionState = ConnectionState.CONNECTED;
                        if (hasAiDetector) {
                            if (useSecondTrack) {
                                if (remoteVideoTrack != null) {
                                    remoteVideoTrack.removeSink(aiDetector);
                                }
                            } else {
                                if (videoTrack != null) {
                                    videoTrack.removeSink(aiDetector);
                                }
                            }
                        }
                        if (inCall) {
                            endCall();
                            wasConnected = true;
                        }
                        if (peerConnection != null) {
                            peerConnection.dispose();
                            peerConnection = null;
                        }
                        peerConnectionClosed = false;
                        if (localDescription != null) {
                            localDescription = null;
                        }
                        if (pcObserver != null) {
                            pcObserver = null;
                        }
                        if (sdpObserver != null) {
                            sdpObserver = null;
                        }
                        try {
                            if (videoCapturer != null) {
                                // The restart task runs on the UI thread and is posted only when a
                                // capturer exists; an exception while posting is logged and the
                                // teardown goes on.
                                runOnUiThread(new MediaRestartTask(this, 0));
                            }
                        } catch (Exception e) {
                            log.error("videoCapturer " + e.getMessage());
                        }
                        if (videoTrack != null) {
                            videoTrack.dispose();
                            videoTrack = null;
                        }
                        // This path passes false, while the AI-detector path of "bye" passes true.
                        resetSession(false);
                    }
                } else if (type.equals("bye")) {
                    // A "bye" reaching a non-initiator is ignored entirely.
                    if (isInitiator) {
                        onCallEnded();
                        if (wasConnected) {
                            if (audioSource != null) {
                                audioSource.dispose();
                                audioSource = null;
                            }
                            if (audioTrack != null) {
                                audioTrack.dispose();
                                audioTrack = null;
                            }
                            if (peerConnection != null) {
                                peerConnection.close();
                                peerConnection.dispose();
                                peerConnection = null;
                            }
                            // This task runs on the UI thread, while switchCamera and the error
                            // helpers queue theirs on the shared executor.
                            runOnUiThread(new MediaCameraTask(this, 1));
                            wasConnected = false;
                        }
                        // isLocalStarted is cleared before switchCamera and isLocalRestart is set
                        // before onVideoEnabled, so the hook sees the restarted state.
                        if (!inCall && videoEnabled) {
                            videoEnabled = false;
                            isLocalStarted = false;
                            switchCamera();
                            isLocalRestart = true;
                            onVideoEnabled();
                        }
                        // With an AI detector attached, the requested resolution falls back to 320
                        // x 240.
                        if (hasAiDetector) {
                            videoWidth = 320;
                            videoHeight = 240;
                            resolutionText = "320 x 240";
                            // When the wasConnected branch above already ran, peerConnection is
                            // null and only the resolution fields change here.
                            if (peerConnection != null) {
                                peerConnection.dispose();
                                peerConnection = null;
                                peerConnectionClosed = false;
                                if (localDescription != null) {
                                    localDescription = null;
                                }
                                if (pcObserver != null) {
                                    pcObserver = null;
                                }
                                if (sdpObserver != null) {
                                    sdpObserver = null;
                                }
                                try {
                                    if (videoCapturer != null) {
                                        runOnUiThread(new MediaRestartTask(this, 2));
                                    }
                                } catch (Exception e) {
                                    log.error("videoCapturer " + e.getMessage());
                                }
                                if (videoTrack != null) {
                                    videoTrack.dispose();
                                    videoTrack = null;
                                }
                                resetSession(true);
                            }
                        }
                        if (onlyVoiceCall) {
                            onlyVoiceCall = false;
                        }
                        onByeReceived();
                    }
                } else if (type.equals("switch_remote_camera")) {
                    switchCamera();
                } else if (type.equals("switch_flash_light")) {
                    // The counter is incremented before the test, so odd counts open the flash and
                    // even counts close it.
                    if (++flashToggleCount % 2 == 0) {
                        videoCapturer.CloseFlashLight();
                    } else {
                        videoCapturer.OpenFlashLight();
                    }
                } else if (type.equals("call_request")) {
                    onCallRequested();
                } else if (type.equals("hangup_request")) {
                    onHangupRequested();
                } else if (type.equals("offer")) {
                    String sdp = json.getString("sdp");
                    // type is "offer" here, so fromCanonicalForm yields OFFER; the answer is
                    // requested right after the remote SDP is set and arrives at sdpObserver.
                    setRemoteSdp(new SessionDescription(SessionDescription.Type.fromCanonicalForm(type), sdp));
                    if (peerConnection != null && !peerConnectionClosed) {
                        log.debug("BaseMedia PC create ANSWER");
                        peerConnection.createAnswer(sdpObserver, offerConstraints);
                    }
                } else if (type.equals("answer")) {
                    String sdp = json.getString("sdp");
                    SessionDescription description = new SessionDescription(SessionDescription.Type.fromCanonicalForm(type),
                            sdp);
                    if (isInitiator) {
                        // Milliseconds elapsed since startTime.
                        long delay = SystemClock.elapsedRealtime() - startTime;
                        log.info("Received remote " + description.type + ", delay=" + delay + "ms");
                        setRemoteSdp(description);
                        if (!isInitiator) {
                            log.info("Creating ANSWER...");
                        }
                    } else {
                        logPeerConnectionError("Received answer for call initiator: ");
                    }
                } else if (type.equals("candidate")) {
                    // A malformed candidate is caught and logged here instead of being rethrown
                    // from onMessage.
                    try {
                        IceCandidate candidate = new IceCandidate(json.getString("id"), json.getInt("label"),
                                json.getString("candidate"));
                        if (peerConnection != null && !peerConnectionClosed) {
                            peerConnection.addIceCandidate(candidate);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        log.error("candidate " + e.getMessage());
                    }
                } else if (!type.equals("remove-candidates")) {
                    // The type is compared with the text of a string resource, the same key
                    // createPeerConnection reads from preferences. It is acted on only by an
                    // initiator that is not in a call; true starts local capture through
                    // switchCamera if it has not started, and false calls onVideoDisabled.
                    if (type.equals(getString(R.string.enable_send_video_to_camera_side))) {
                        if (isInitiator && !inCall) {
                            videoEnabled = json.getBoolean("value");
                            if (!videoEnabled) {
                                onVideoDisabled();
                            } else {
                                if (!isLocalStarted) {
                                    switchCamera();
                                }
                                isLocalRestart = false;
                                onVideoEnabled();
                            }
                        }
                    } else if (type.equals("ai_detected_result")) {
                        showAiAlarm(json);
                    }
                }
            }
        } catch (Throwable t) {
            // The returned value is never used, since sneakyThrow always throws; the throw
            // statement only satisfies the compiler.
            throw sneakyThrow(t);
        }
    }

    public void onCallEnded() {
    }

    /**
     * Logs at error level and queues task code 2 on the shared executor, so it runs after any
     * camera task queued before it.
     */
    public final void logPeerConnectionError(String errorMessage) {
        String errorText = "BaseMedia Peerconnection error: " + errorMessage;
        log.error(errorText);
        executor.execute(new MediaCameraTask(this, 2));
    }

    public void onDetectionResults(ArrayList list) {
    }

    public void onStatusUpdate() {
    }

    /**
     * Static form for callers holding a BaseMedia; it logs at info level and queues task code 3,
     * while notifyPeerError queues code 4.
     */
    public static void notifyPeerErrorAndClose(BaseMedia context, String errorMessage) {
        String errorText = "BaseMedia Peerconnection error: " + errorMessage;
        log.info(errorText);
        executor.execute(new MediaCameraTask(context, 3));
    }

    public static void notifyPeerError(BaseMedia context, String errorMessage) {
        String errorText = "BaseMedia Peerconnection error: " + errorMessage;
        log.info(errorText);
        executor.execute(new MediaCameraTask(context, 4));
    }
    //endregion

    //region media lifecycle
    // Copies an asset into the app's files directory unless a non-empty copy already exists.
    public static String copyAssetToFile(Context context, String fileName) throws IOException {
        // An existing non-empty file is reused without comparing contents, while a missing or
        // zero-length one is copied in 4096-byte chunks. Both streams are closed by
        // try-with-resources even when a read or write fails.
        File outFile = new File(context.getFilesDir(), fileName);
        if (outFile.exists() && outFile.length() > 0) {
            return outFile.getAbsolutePath();
        }

        try (InputStream is = context.getAssets().open(fileName);
             OutputStream os = new FileOutputStream(outFile)) {

            byte[] buffer = new byte[4096];
            int read;
            while ((read = is.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
            os.flush();
        }

        return outFile.getAbsolutePath();
    }

    /**
     * Both H264 profiles share the rtpmap name "H264"; any value not listed, including "VP8", maps
     * to "VP8".
     */
    public static String mapCodecName(CaptureParams params) {
        switch (params.videoCodec) {
            case "H264 High":
            case "H264 Baseline":
                return "H264";
            case "AV1":
                return "AV1";
            case "VP9":
                return "VP9";
            case "H265":
                return "H265";
            default:
                return "VP8";
        }
    }
    //endregion

    //region call lifecycle
    public void onCallStarted() {
    }

    public void onByeReceived() {
    }

    public void onSessionStarted() {
    }

    public void onCallRequested() {
    }

    public void endCall() throws InterruptedException {
    }

    public void resetSession(boolean afterBye) {
    }

    /**
     * Runs the camera task on the shared executor, off the calling thread and after earlier queued
     * tasks.
     */
    public final void switchCamera() {
        executor.execute(new MediaCameraTask(this, 0));
    }

    public void onVideoDisabled() {
    }

    public void onVideoEnabled() {
    }

    /**
     * Preferences are loaded before the language is applied. The receiver is registered as not
     * exported, and it must stay paired with the unregister in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();

        IntentFilter refreshFilter = new IntentFilter();
        refreshFilter.addAction("refresh_language_action");
        registerReceiver(refreshReceiver, refreshFilter, Context.RECEIVER_NOT_EXPORTED);
        applyLanguagePreference();

    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy matches the registration made in onCreate.
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    /**
     * Reads the "language" preference; a missing or empty value leaves the configuration as it is.
     * "zh_CN" and "zh_TW" map to Chinese with the simplified or traditional country, and "en" or
     * "en_US" to English, whose Locale.ENGLISH country is empty. The change is applied to the
     * current Resources in place.
     */
    public final void applyLanguagePreference() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String lan = preferences.getString("language", "");
        if (lan == null || "".equals(lan)) {
            return;
        }
        Locale locale = null;
        if (lan.equals("zh_CN")) {
            locale = new Locale("zh", Locale.SIMPLIFIED_CHINESE.getCountry());
        } else if (lan.equals("zh_TW")) {
            locale = new Locale("zh", Locale.TRADITIONAL_CHINESE.getCountry());
        } else if (lan.equals("en") || lan.equals("en_US")) {
            locale = new Locale("en", Locale.ENGLISH.getCountry());
        }
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, dm);
    }
    //endregion

    //region peer connection
    public final void setupMediaConstraints() {
        // Needs captureParams from setCaptureParams, since hasVideoCapture reads it. The width and
        // height here are locals that shadow the fields and are only logged; 0 x 480 becomes 1280
        // x 720 because either zero dimension triggers the default, and the frameRate field
        // defaults to 30.
        if (hasVideoCapture()) {
            int videoWidth = captureParams.width;
            int videoHeight = captureParams.height;
            frameRate = captureParams.frameRate;

            if (videoWidth == 0 || videoHeight == 0) {
                videoWidth = 1280;
                videoHeight = 720;
            }
            if (frameRate == 0) {
                frameRate = 30;
            }
            String msg = "Capturing format: " + videoWidth + "x" + videoHeight + "@" + frameRate;
            Logging.d("BaseMedia", msg);
        }

        // Create audio constraints.
        audioConstraints = new MediaConstraints();
        // Both constraint sets are rebuilt on every call, replacing earlier ones.
        audioConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
        audioConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("googEchoCancellation2", "true"));
        audioConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("googDAEchoCancellation", "true"));
        audioConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("googTypingNoiseDetection", "true"));
        audioConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("googAutoGainControl", "true"));
        audioConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("googAutoGainControl2", "true"));
        audioConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("googNoiseSuppression", "true"));
        audioConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("googNoiseSuppression2", "true"));
        audioConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("googAudioMirroring", "false"));
        audioConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("googHighpassFilter", "true"));

        // Create SDP constraints.
        offerConstraints = new MediaConstraints();
        offerConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        offerConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair(
                        "OfferToReceiveVideo", Boolean.toString(hasVideoCapture())));
    }

    /**
     * Stores the sinks, capturer and ICE servers, creates fresh observers, builds the peer
     * connection from the factory and adds a video transceiver whose direction depends on role.
     */
    public final void createPeerConnection(
            ProxyVideoSink sink,
            List<VideoSink> rendererList,
            VideoCapturer vc,
            List<PeerConnection.IceServer> iceServerList) {
        // Returns before storing any argument when capture parameters were never set.
        if (captureParams == null) {
            log.error("BaseMedia Creating peer connection without initializing factory.");
            return;
        }
        this.videoSink = sink;
        this.remoteSinks = rendererList;
        this.videoCapturer = vc;
        this.iceServers = iceServerList;
        // New observers are made on every call, which refills the ones "turnconnect" clears, and
        // they are stored even when the factory check below then returns.
        pcObserver = new PeerObserver(this);
        sdpObserver = new SdpObserverImpl(this);

        if (peerConnectionFactory == null || peerConnectionClosed) {
            log.error("BaseMedia Peerconnection factory is not created");
            return;
        }
        log.debug("BaseMedia Create peer connection.");

        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);

        // TCP candidates are off, all media share one bundled transport with RTCP muxed, gathering
        // continues after the first candidates, certificates use ECDSA and Unified Plan semantics
        // apply.
        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
        rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;

        peerConnection =
                peerConnectionFactory.createPeerConnection(rtcConfig, pcObserver);

        RtpTransceiver.RtpTransceiverInit init = null;

        // An initiator gets a send-only video transceiver; receiveOnly with the preference unset
        // replaces it with receive-only; with neither, no transceiver is added here.
        if (isInitiator) {
            init = new RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.SEND_ONLY);
        }
        if (receiveOnly && !prefs.getBoolean(getString(R.string.enable_send_video_to_camera_side), false)) {
            init = new RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.RECV_ONLY);
        }
        // The factory can return null, so the transceiver is added only to a created connection.
        if (init != null && peerConnection != null) {
            peerConnection.addTransceiver(
                    MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO, init
            );
        }
    }

    //endregion

    public void onPeerReady() throws MqttException {

    }

    public void sendRestartMessage() {
    }

    public void onConnected() {
    }

    public void handleDisconnect() throws InterruptedException {
    }

    public final void setCaptureParams(
            boolean hasVideoCapture,
            int capWidth,
            int capHeight,
            String videoCodecPref,
            int frameRate
    ) {
        // The fields keep the requested size, and the CaptureParams constructor takes frameRate
        // before the codec, unlike the order of this method's parameters.
        videoWidth = capWidth;
        videoHeight = capHeight;
        captureParams = new CaptureParams(
                hasVideoCapture,
                capWidth,
                capHeight,
                frameRate,
                videoCodecPref
        );
    }

    public final boolean hasVideoCapture() {
        // True only when the parameters ask for video and a capturer is set; captureParams must
        // not be null.
        return captureParams.hasVideo && videoCapturer != null;
    }

    // Rethrows checked exceptions from the message handler without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the compiler accepts it, and the
        // erased cast rethrows the original throwable, checked or not, without wrapping.
        throw (T) thrown;
    }

}
