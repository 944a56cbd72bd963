// Stand-in for WebRTC's Java API (org.webrtc; its natives do not load here): a peer connection that
// makes and accepts offers and answers as SDP text and ICE candidates as text, and reports its ICE and
// connection states to its observer from the factory's signaling thread. It counts as connected once
// both descriptions are set and a remote candidate has been added (or, for a far end in this process,
// once that end has connected). No packets are sent: video reaches the far end only when both peer
// connections live in this process (they find each other by the ICE user fragment in the SDP);
// otherwise the received tracks stay silent.
package org.webrtc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Imitates WebRTC's peer connection on the factory's signaling thread with no network at all:
 * descriptions are built and read as plain text, one made-up host candidate stands in for
 * gathering, and the connection is declared from local state alone. Offers and answers move
 * through applyType, remote sections through parseSections, and link joins two ends that live in
 * this process.
 */
public class PeerConnection {
    public enum IceConnectionState {
        NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
    }

    public enum PeerConnectionState {
        NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED
    }

    public enum TcpCandidatePolicy {
        ENABLED, DISABLED
    }

    public enum BundlePolicy {
        BALANCED, MAXBUNDLE, MAXCOMPAT
    }

    public enum RtcpMuxPolicy {
        NEGOTIATE, REQUIRE
    }

    public enum ContinualGatheringPolicy {
        GATHER_ONCE, GATHER_CONTINUALLY
    }

    public enum KeyType {
        RSA, ECDSA
    }

    public enum SdpSemantics {
        PLAN_B, UNIFIED_PLAN
    }

    /**
     * WebRTC's Observer also has signaling, gathering, renegotiation, track and data channel
     * callbacks; this one has five methods, so those events are never reported.
     */
    public interface Observer {
        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onIceConnectionChange(IceConnectionState newState);

        void onConnectionChange(PeerConnectionState newState);

        void onAddStream(MediaStream stream);
    }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        private IceServer(List<String> urls, String username, String password) {
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String url) {
            return new Builder(url);
        }

        public static class Builder {
            private final String url;
            private String username = "";
            private String password = "";

            private Builder(String url) {
                this.url = url;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(Collections.singletonList(url), username, password);
            }
        }
    }

    public static class RTCConfiguration {
        /**
         * Only bundlePolicy is read by this stub; iceServers and the other policies are kept but
         * change nothing, unlike WebRTC, where they steer candidate gathering and transport.
         */
        public List<IceServer> iceServers;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public KeyType keyType = KeyType.ECDSA;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    /** One media section read from a remote description. */
    private static final class Section {
        final String kind;
        String mid;
        String direction = "sendrecv";

        Section(String kind, String mid) {
            this.kind = kind;
            this.mid = mid;
        }

        boolean sends() {
            return direction.equals("sendrecv") || direction.equals("sendonly");
        }

        boolean receives() {
            return direction.equals("sendrecv") || direction.equals("recvonly");
        }
    }

    /** The peer connections of this process, by their own ICE user fragment. */
    private static final Map<String, PeerConnection> LOCAL_PEERS = new ConcurrentHashMap<>();

    private final PeerConnectionFactory factory;
    private final RTCConfiguration config;
    private final Observer observer;
    private final List<RtpTransceiver> transceivers = new CopyOnWriteArrayList<>();
    private final String iceUfrag;
    private final String icePwd;
    private final long sessionId;
    private int sdpVersion = 1;
    private int nextMid;
    private volatile SessionDescription localDescription;
    private volatile SessionDescription remoteDescription;
    private volatile String remoteUfrag;
    private List<Section> remoteSections = new ArrayList<>();
    private boolean haveLocalOffer;
    private boolean haveRemoteOffer;
    private boolean gathered;
    private int remoteCandidates;
    private boolean connected;
    private boolean closed;
    private boolean disposed;
    private MediaStream remoteStream;
    private VideoTrack remoteVideo;
    private AudioTrack remoteAudio;
    private VideoTrack forwardedFrom;
    private VideoSink forwarder;

    PeerConnection(PeerConnectionFactory factory, RTCConfiguration config, Observer observer) {
        this.factory = factory;
        this.config = config;
        this.observer = observer;
        ThreadLocalRandom random = ThreadLocalRandom.current();
        this.iceUfrag = Long.toHexString(random.nextLong() | Long.MIN_VALUE).substring(0, 8);
        this.icePwd = Long.toHexString(random.nextLong() | Long.MIN_VALUE) + Long.toHexString(random.nextLong() | Long.MIN_VALUE).substring(0, 8);
        this.sessionId = random.nextLong(1L, Long.MAX_VALUE);
        LOCAL_PEERS.put(iceUfrag, this);
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        final RtpSender[] sender = new RtpSender[1];
        factory.invoke(() -> {
            // WebRTC's addTrack throws when the native call fails, as on a closed connection; here
            // a closed connection just yields null.
            if (closed) {
                return;
            }
            RtpTransceiver target = null;
            for (RtpTransceiver t : transceivers) {
                if (t.mediaType == track.kind && t.sender == null) {
                    target = t;
                    break;
                }
            }
            if (target == null) {
                target = new RtpTransceiver(track.kind, RtpTransceiver.RtpTransceiverDirection.SEND_RECV);
                transceivers.add(target);
            } else if (target.direction == RtpTransceiver.RtpTransceiverDirection.RECV_ONLY) {
                target.direction = RtpTransceiver.RtpTransceiverDirection.SEND_RECV;
            } else if (target.direction == RtpTransceiver.RtpTransceiverDirection.INACTIVE) {
                target.direction = RtpTransceiver.RtpTransceiverDirection.SEND_ONLY;
            }
            target.sender = new RtpSender(track);
            sender[0] = target.sender;
        });
        return sender[0];
    }

    public RtpTransceiver addTransceiver(MediaStreamTrack.MediaType mediaType, RtpTransceiver.RtpTransceiverInit init) {
        RtpTransceiver transceiver = new RtpTransceiver(mediaType,
                init == null ? RtpTransceiver.RtpTransceiverDirection.SEND_RECV : init.direction);
        factory.invoke(() -> transceivers.add(transceiver));
        return transceiver;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        factory.post(() -> {
            if (disposed) {
                return;
            }
            if (closed) {
                sdpObserver.onCreateFailure("CreateOffer called when PeerConnection is closed.");
                return;
            }
            if (wants(constraints, "OfferToReceiveAudio") && !hasKind(MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO)) {
                transceivers.add(new RtpTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO,
                        RtpTransceiver.RtpTransceiverDirection.RECV_ONLY));
            }
            if (wants(constraints, "OfferToReceiveVideo") && !hasKind(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO)) {
                transceivers.add(new RtpTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO,
                        RtpTransceiver.RtpTransceiverDirection.RECV_ONLY));
            }
            List<RtpTransceiver> sections = new ArrayList<>();
            List<String> directions = new ArrayList<>();
            for (RtpTransceiver t : transceivers) {
                if (t.mid == null) {
                    t.mid = Integer.toString(nextMid++);
                }
                sections.add(t);
                directions.add(directionName(t.sends(), t.receives()));
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER,
                    buildSdp(sections, directions, "actpass")));
        });
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        factory.post(() -> {
            if (disposed) {
                return;
            }
            if (closed) {
                sdpObserver.onCreateFailure("CreateAnswer called when PeerConnection is closed.");
                return;
            }
            if (!haveRemoteOffer) {
                sdpObserver.onCreateFailure("PeerConnection cannot create an answer in a state other than have-remote-offer.");
                return;
            }
            List<RtpTransceiver> sections = new ArrayList<>();
            List<String> directions = new ArrayList<>();
            for (Section remote : remoteSections) {
                RtpTransceiver t = transceiverForMid(remote.mid);
                // WebRTC keeps every offered section in its answer and rejects an unusable one
                // with port 0; here a section with no transceiver, such as a kind other than audio
                // or video, is left out, so the answer can hold fewer sections than the offer.
                if (t == null) {
                    continue;
                }
                sections.add(t);
                directions.add(directionName(t.sends() && remote.receives(), t.receives() && remote.sends()));
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER,
                    buildSdp(sections, directions, "active")));
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        factory.post(() -> {
            if (disposed) {
                return;
            }
            String error = closed ? "closed" : applyType(sdp.type, true);
            if (error != null) {
                sdpObserver.onSetFailure("Failed to set local " + sdp.type.canonicalForm() + " sdp: Called in wrong state: " + error);
                return;
            }
            localDescription = sdp;
            sdpObserver.onSetSuccess();
            // WebRTC gathers candidates from network interfaces and ICE servers and reports
            // gathering states; here a single host candidate naming localhost is reported, only
            // after the first successful local description, always with index 0.
            if (!gathered) {
                gathered = true;
                String mid = firstMid(sdp.description);
                observer.onIceCandidate(new IceCandidate(mid, 0, candidateLine()));
            }
            maybeConnect();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        factory.post(() -> {
            if (disposed) {
                return;
            }
            // WebRTC parses the whole description and fails on malformed text anywhere in it; here
            // only the v= prefix is checked.
            if (sdp.description == null || !sdp.description.startsWith("v=")) {
                sdpObserver.onSetFailure("Failed to set remote " + sdp.type.canonicalForm() + " sdp: Failed to parse SessionDescription.");
                return;
            }
            String error = closed ? "closed" : applyType(sdp.type, false);
            if (error != null) {
                sdpObserver.onSetFailure("Failed to set remote " + sdp.type.canonicalForm() + " sdp: Called in wrong state: " + error);
                return;
            }
            String[] ufrag = new String[1];
            remoteSections = parseSections(sdp.description, ufrag);
            remoteUfrag = ufrag[0];
            remoteDescription = sdp;
            if (sdp.type == SessionDescription.Type.OFFER) {
                for (Section remote : remoteSections) {
                    associate(remote);
                }
            }
            addRemoteTracks();
            sdpObserver.onSetSuccess();
            maybeConnect();
        });
    }

    /**
     * Queues the candidate for the signaling thread and answers whether it is a candidate line at all; it is
     * dropped there when no remote description is set or its media section is unknown.
     */
    public boolean addIceCandidate(IceCandidate candidate) {
        // WebRTC's boolean addIceCandidate reports whether the candidate was applied, giving false
        // without a remote description; this one answers true for any candidate-shaped line before
        // any state is checked.
        if (candidate == null || candidate.sdp == null
                || !(candidate.sdp.startsWith("candidate:") || candidate.sdp.startsWith("a=candidate:"))) {
            return false;
        }
        factory.post(() -> {
            if (closed || remoteDescription == null) {
                return;
            }
            boolean known = false;
            for (Section remote : remoteSections) {
                known |= remote.mid.equals(candidate.sdpMid);
            }
            if (!known && (candidate.sdpMLineIndex < 0 || candidate.sdpMLineIndex >= remoteSections.size())) {
                return;
            }
            remoteCandidates++;
            maybeConnect();
        });
        return true;
    }

    public void close() {
        factory.invoke(() -> {
            if (closed) {
                return;
            }
            closed = true;
            boolean wasConnected = connected;
            connected = false;
            unlink();
            sendingAudio(false);
            LOCAL_PEERS.remove(iceUfrag, this);
            if (!disposed) {
                observer.onIceConnectionChange(IceConnectionState.CLOSED);
                observer.onConnectionChange(PeerConnectionState.CLOSED);
            }
            if (wasConnected) {
                // An end in this process that is connected to this one loses its far end.
                for (PeerConnection other : LOCAL_PEERS.values()) {
                    if (iceUfrag.equals(other.remoteUfrag)) {
                        other.factory.post(other::farEndGone);
                    }
                }
            }
        });
    }

    public void dispose() {
        close();
        factory.invoke(() -> {
            disposed = true;
            if (remoteVideo != null) {
                remoteVideo.dispose();
            }
            if (remoteAudio != null) {
                remoteAudio.dispose();
            }
        });
    }

    // ---- internals, all run on the signaling thread ----

    /** Moves the offer/answer state on; returns the state name when the type is not allowed now. */
    private String applyType(SessionDescription.Type type, boolean local) {
        switch (type) {
            case OFFER:
                if (local ? haveRemoteOffer : haveLocalOffer) {
                    return local ? "have-remote-offer" : "have-local-offer";
                }
                if (local) {
                    haveLocalOffer = true;
                } else {
                    haveRemoteOffer = true;
                }
                return null;
            case ANSWER:
            case PRANSWER:
                if (local ? !haveRemoteOffer : !haveLocalOffer) {
                    return haveLocalOffer || haveRemoteOffer ? (local ? "have-local-offer" : "have-remote-offer") : "stable";
                }
                if (type == SessionDescription.Type.ANSWER) {
                    haveLocalOffer = false;
                    haveRemoteOffer = false;
                }
                return null;
            // Rollback, which WebRTC accepts to leave a have-local-offer or have-remote-offer
            // state, is refused here.
            default:
                return "rollback is not supported";
        }
    }

    private void associate(Section remote) {
        MediaStreamTrack.MediaType kind = kindOf(remote.kind);
        if (kind == null || transceiverForMid(remote.mid) != null) {
            return;
        }
        for (RtpTransceiver t : transceivers) {
            if (t.mediaType == kind && t.mid == null) {
                t.mid = remote.mid;
                return;
            }
        }
        RtpTransceiver created = new RtpTransceiver(kind, RtpTransceiver.RtpTransceiverDirection.RECV_ONLY);
        created.mid = remote.mid;
        transceivers.add(created);
    }

    /** Makes the received tracks for what the far end sends and reports them once as a stream. */
    private void addRemoteTracks() {
        boolean added = false;
        for (Section remote : remoteSections) {
            if (!remote.sends()) {
                continue;
            }
            if ("video".equals(remote.kind) && remoteVideo == null) {
                remoteVideo = new VideoTrack(factory.nextTrackId("video"), null);
                added = true;
            } else if ("audio".equals(remote.kind) && remoteAudio == null) {
                remoteAudio = new AudioTrack(factory.nextTrackId("audio"));
                added = true;
            }
        }
        if (!added) {
            return;
        }
        boolean first = remoteStream == null;
        if (first) {
            remoteStream = new MediaStream();
        }
        if (remoteAudio != null && !remoteStream.audioTracks.contains(remoteAudio)) {
            remoteStream.audioTracks.add(remoteAudio);
        }
        if (remoteVideo != null && !remoteStream.videoTracks.contains(remoteVideo)) {
            remoteStream.videoTracks.add(remoteVideo);
        }
        if (first) {
            observer.onAddStream(remoteStream);
        }
    }

    private void maybeConnect() {
        if (connected || closed || disposed || localDescription == null || remoteDescription == null
                || remoteCandidates == 0) {
            return;
        }
        // WebRTC reaches CONNECTED only after connectivity checks succeed over the network; here
        // all four state changes are reported back to back as soon as both descriptions and one
        // remote candidate are in.
        connected = true;
        observer.onIceConnectionChange(IceConnectionState.CHECKING);
        observer.onConnectionChange(PeerConnectionState.CONNECTING);
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        observer.onConnectionChange(PeerConnectionState.CONNECTED);
        link();
        sendingAudio(true);
    }

    /** The factory's audio device module records while a connected end sends an audio track. */
    private void sendingAudio(boolean sending) {
        boolean sendsAudio = false;
        for (RtpTransceiver t : transceivers) {
            sendsAudio |= t.mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO && t.sends() && t.sender != null;
        }
        if (factory.audioDeviceModule instanceof org.webrtc.audio.JavaAudioDeviceModule && (sendsAudio || !sending)) {
            ((org.webrtc.audio.JavaAudioDeviceModule) factory.audioDeviceModule).setSending(this, sending);
        }
    }

    /**
     * When the far end lives in this process, its sent video is handed to this end's received track, and
     * the far end learns this end's address from the connectivity check, as ICE does, even if it got no
     * candidate.
     */
    private void link() {
        PeerConnection peer = remoteUfrag == null ? null : LOCAL_PEERS.get(remoteUfrag);
        if (peer == null || peer == this) {
            return;
        }
        if (iceUfrag.equals(peer.remoteUfrag)) {
            peer.factory.post(peer::checkedByFarEnd);
        }
        if (remoteVideo == null) {
            return;
        }
        VideoTrack sent = peer.sentVideoTrack();
        if (sent == null) {
            return;
        }
        final VideoTrack received = remoteVideo;
        forwarder = received::deliver;
        forwardedFrom = sent;
        sent.addSink(forwarder);
    }

    private void unlink() {
        if (forwardedFrom != null) {
            forwardedFrom.removeSink(forwarder);
            forwardedFrom = null;
            forwarder = null;
        }
    }

    private void checkedByFarEnd() {
        if (!closed && remoteDescription != null) {
            remoteCandidates++;
            maybeConnect();
        }
    }

    private void farEndGone() {
        if (!connected || closed || disposed) {
            return;
        }
        connected = false;
        unlink();
        sendingAudio(false);
        observer.onIceConnectionChange(IceConnectionState.DISCONNECTED);
        observer.onConnectionChange(PeerConnectionState.DISCONNECTED);
    }

    private VideoTrack sentVideoTrack() {
        for (RtpTransceiver t : transceivers) {
            if (t.mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO && t.sends() && t.sender != null
                    && t.sender.track instanceof VideoTrack) {
                return (VideoTrack) t.sender.track;
            }
        }
        return null;
    }

    private RtpTransceiver transceiverForMid(String mid) {
        for (RtpTransceiver t : transceivers) {
            if (mid.equals(t.mid)) {
                return t;
            }
        }
        return null;
    }

    private boolean hasKind(MediaStreamTrack.MediaType kind) {
        for (RtpTransceiver t : transceivers) {
            if (t.mediaType == kind) {
                return true;
            }
        }
        return false;
    }

    private static boolean wants(MediaConstraints constraints, String key) {
        if (constraints == null) {
            return false;
        }
        List<MediaConstraints.KeyValuePair> all = new ArrayList<>(constraints.mandatory);
        all.addAll(constraints.optional);
        for (MediaConstraints.KeyValuePair pair : all) {
            if (key.equals(pair.getKey())) {
                return "true".equals(pair.getValue());
            }
        }
        return false;
    }

    private static MediaStreamTrack.MediaType kindOf(String kind) {
        if ("audio".equals(kind)) {
            return MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO;
        }
        if ("video".equals(kind)) {
            return MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO;
        }
        return null;
    }

    private static String directionName(boolean send, boolean receive) {
        if (send && receive) {
            return "sendrecv";
        }
        if (send) {
            return "sendonly";
        }
        return receive ? "recvonly" : "inactive";
    }

    private String buildSdp(List<RtpTransceiver> sections, List<String> directions, String setup) {
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\n");
        sdp.append("o=- ").append(sessionId).append(' ').append(sdpVersion++).append(" IN IP4 localhost\r\n");
        sdp.append("s=-\r\n");
        sdp.append("t=0 0\r\n");
        // WebRTC's offers group bundled sections under BALANCED as well; here the BUNDLE line
        // appears only for MAXBUNDLE.
        if (config.bundlePolicy == BundlePolicy.MAXBUNDLE && !sections.isEmpty()) {
            sdp.append("a=group:BUNDLE");
            for (RtpTransceiver t : sections) {
                sdp.append(' ').append(t.mid);
            }
            sdp.append("\r\n");
        }
        for (int i = 0; i < sections.size(); i++) {
            RtpTransceiver t = sections.get(i);
            boolean audio = t.mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO;
            // The sections carry no a=fingerprint or candidate lines and fixed payload types,
            // unlike descriptions WebRTC builds, and WebRTC refuses a remote description with no
            // DTLS fingerprint.
            sdp.append(audio ? "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\n" : "m=video 9 UDP/TLS/RTP/SAVPF 96 98 102 45 49\r\n");
            sdp.append("a=ice-ufrag:").append(iceUfrag).append("\r\n");
            sdp.append("a=ice-pwd:").append(icePwd).append("\r\n");
            sdp.append("a=setup:").append(setup).append("\r\n");
            sdp.append("a=mid:").append(t.mid).append("\r\n");
            sdp.append("a=").append(directions.get(i)).append("\r\n");
            if (t.sender != null && directions.get(i).startsWith("send")) {
                sdp.append("a=msid:stream ").append(t.sender.track.id).append("\r\n");
            }
            sdp.append("a=rtcp-mux\r\n");
            if (audio) {
                sdp.append("a=rtpmap:111 opus/48000/2\r\n");
                sdp.append("a=fmtp:111 minptime=10;useinbandfec=1\r\n");
            } else {
                sdp.append("a=rtpmap:96 VP8/90000\r\n");
                sdp.append("a=rtpmap:98 VP9/90000\r\n");
                sdp.append("a=rtpmap:102 H264/90000\r\n");
                sdp.append("a=rtpmap:45 AV1/90000\r\n");
                sdp.append("a=rtpmap:49 H265/90000\r\n");
            }
        }
        return sdp.toString();
    }

    private String candidateLine() {
        int hash = iceUfrag.hashCode();
        return "candidate:" + Integer.toUnsignedString(hash) + " 1 udp 2122260223 localhost "
                + (49152 + (hash & 0x3fff)) + " typ host generation 0 ufrag " + iceUfrag + " network-id 1";
    }

    private static String firstMid(String sdp) {
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("a=mid:")) {
                return line.substring(6).trim();
            }
        }
        return "0";
    }

    private static List<Section> parseSections(String sdp, String[] ufragOut) {
        List<Section> sections = new ArrayList<>();
        Section current = null;
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                int space = line.indexOf(' ');
                current = new Section(line.substring(2, space < 0 ? line.length() : space),
                        Integer.toString(sections.size()));
                sections.add(current);
            } else if (line.startsWith("a=ice-ufrag:")) {
                if (ufragOut[0] == null) {
                    ufragOut[0] = line.substring(12).trim();
                }
            } else if (current != null && line.startsWith("a=mid:")) {
                current.mid = line.substring(6).trim();
            } else if (current != null && (line.equals("a=sendrecv") || line.equals("a=sendonly")
                    || line.equals("a=recvonly") || line.equals("a=inactive"))) {
                current.direction = line.substring(2);
            }
        }
        return sections;
    }
}
