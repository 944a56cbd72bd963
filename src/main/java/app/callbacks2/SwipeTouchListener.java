package app.callbacks2;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.lorneno.remotecamera.BaseActivity;
import com.lorneno.remotecamera.CallActivity;
import com.lorneno.remotecamera.netdisk.CloudFileActivity;
import logging.Logger2;

/**
 * Mode 0 expects a CallActivity and any other mode a CloudFileActivity. A different activity type
 * throws ClassCastException at the cast.
 */
public final class SwipeTouchListener implements View.OnTouchListener {
    public final int mode;
    public final BaseActivity activity;

    public SwipeTouchListener(BaseActivity baseActivity, int mode) {
        this.mode = mode;
        this.activity = baseActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (mode) {
            case 0:
                try {
                    // A tap counts once, at its down; its moves and up are taken without counting.
                    return motionEvent.getAction() != MotionEvent.ACTION_DOWN || ((CallActivity) activity).handleScreenTap();
                } catch (Exception e) {
                    // Anything handleScreenTap throws is rethrown unchecked instead of returning
                    // false.
                    throw new RuntimeException(e);
                }
            default: {
                // getAction() keeps the pointer index bits, so extra-finger down and up events
                // match neither ACTION_DOWN nor ACTION_MOVE and are ignored.
                int action = motionEvent.getAction();
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action == MotionEvent.ACTION_MOVE) {
                        CloudFileActivity cloudFileActivity = (CloudFileActivity) activity;
                        // isZoomed is set on down and cleared at the first move past the touch
                        // slop. So each gesture changes the file at most once, decided by that move.
                        if (cloudFileActivity.isZoomed && Math.hypot(motionEvent.getX() - cloudFileActivity.touchStartX,
                                motionEvent.getY() - cloudFileActivity.touchStartY) > ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
                            cloudFileActivity.isZoomed = false;
                            cloudFileActivity.touchLastX = motionEvent.getX();
                            cloudFileActivity.touchLastY = motionEvent.getY();

                            float xDiff = cloudFileActivity.touchLastX - cloudFileActivity.touchStartX;
                            float yDiff = Math.abs(cloudFileActivity.touchLastY - cloudFileActivity.touchStartY);
                            String str = cloudFileActivity.tag;

                            // touchMode stays within 0 to pointerCount - 1. With pointerCount 5 at
                            // position 4, a left swipe does nothing.
                            if (xDiff > yDiff) { // Swiped Right -> Previous
                                int pos = cloudFileActivity.touchMode - 1;
                                if (pos >= 0) {
                                    cloudFileActivity.touchMode = pos;
                                    Logger2.logInfo(str, "current_pos=" + cloudFileActivity.touchMode);
                                    cloudFileActivity.onFileClicked(pos);
                                }
                            } else if (-xDiff > yDiff) { // Swiped Left -> Next
                                int nextPos = cloudFileActivity.touchMode + 1;
                                if (nextPos <= cloudFileActivity.pointerCount - 1) {
                                    cloudFileActivity.touchMode = nextPos;
                                    Logger2.logInfo(str, "current_pos=" + cloudFileActivity.touchMode);
                                    cloudFileActivity.onFileClicked(nextPos);
                                }
                            } else {
                                // Mostly vertical movement: vertical moves trigger nothing
                                if ((cloudFileActivity.touchLastY - cloudFileActivity.touchStartY > 0.0f) && (Math.abs(xDiff) < 10.0f)) {
                                } else {
                                    if (cloudFileActivity.touchLastY - cloudFileActivity.touchStartY < 0.0f) {
                                        Math.abs(xDiff);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Handle touch down (get start coordinates and set isZoomed=true)
                    CloudFileActivity cloudFileActivity = (CloudFileActivity) activity;
                    cloudFileActivity.touchStartX = motionEvent.getX();
                    cloudFileActivity.touchStartY = motionEvent.getY();
                    cloudFileActivity.isZoomed = true;
                }
                // Returning true for the down event keeps the rest of the gesture coming to this
                // listener.
                return true;
            }
        }
    }
}
