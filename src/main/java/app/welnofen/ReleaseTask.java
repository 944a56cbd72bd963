package app.welnofen;

import java.nio.Buffer;

/**
 * kind selects the release action. BitmapConverter passes 0 as its I420 buffer's release callback.
 */
public final class ReleaseTask implements Runnable {
    public final int kind;

    public ReleaseTask(int kind) {
        super();
        this.kind = kind;
    }

    @Override public final void run() {
        switch (kind) {
            case 0:
                ((Buffer) BitmapConverter.yPlane).clear();
                ((Buffer) BitmapConverter.uPlane).clear();
                ((Buffer) BitmapConverter.vPlane).clear();
                // Nulled so the next fromBitmap call allocates fresh planes.
                BitmapConverter.yPlane = null;
                BitmapConverter.uPlane = null;
                BitmapConverter.vPlane = null;
                return;
        }
    }
}
