package app.welnofen;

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
                // Each frame owns the planes fromBitmap handed it (the shared fields are nulled
                // there), so releasing one frame leaves the shared fields and other frames alone.
                return;
        }
    }
}
