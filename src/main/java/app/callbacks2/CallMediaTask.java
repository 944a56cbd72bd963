/*
 * Runnable that acts on the call activity reached through the holder, either pausing video or
 * hiding controls. Modes 0 and 1 first check the media state and do nothing while a peer is
 * connected and the call is voice-only, has video enabled or is receive-only. Mode 2 and any other
 * mode act without that check.
 */
package app.callbacks2;

import com.lorneno.remotecamera.util.BaseMedia;

public final class CallMediaTask implements Runnable {
    public final int mode;
    public final CallUiUpdateTask holder;

    public CallMediaTask(final CallUiUpdateTask holder, final int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                // While releasing, skip if any of these states is active
                if (BaseMedia.isPeerConnected) {
                    if (holder.activity.onlyVoiceCall
                            || holder.activity.videoEnabled
                            || holder.activity.receiveOnly)
                        return;
                }
                // Reached when no peer is connected, or when one is connected but none of the
                // three flags is set.
                holder.activity.pauseVideo();
                break;
            case 1:
                if (BaseMedia.isPeerConnected) {
                    if (holder.activity.onlyVoiceCall
                            || holder.activity.videoEnabled
                            || holder.activity.receiveOnly)
                        return;
                }
                holder.activity.hideControls();
                break;
            case 2:
                holder.activity.pauseVideo();
                break;
            default:
                holder.activity.hideControls();
                break;
        }
    }
}
