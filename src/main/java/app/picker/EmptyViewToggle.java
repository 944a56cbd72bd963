/*
 * Runnable that shows or hides the file picker's empty view, so the change can be handed off as a
 * task and run later.
 */
package app.picker;

import android.view.View;

import com.bumptech.glide.d;

import me.rosuh.filepicker.widget.RecyclerViewFilePicker;

public final class EmptyViewToggle implements Runnable {

    /**
     * Chooses visibility; the hiding branch uses GONE rather than INVISIBLE, so the hidden view
     * takes no layout space.
     */
    public final int mode;
    public final RecyclerViewFilePicker picker;

    public EmptyViewToggle(RecyclerViewFilePicker picker, int mode) {
        this.mode = mode;
        this.picker = picker;
    }

    @Override
    public final void run() {
        RecyclerViewFilePicker picker = this.picker;
        // mode 0 shows the empty view, any other mode hides it
        switch (this.mode) {
            case 0: {
                d.g(picker, "this$0");
                View emptyView = picker.getEmptyView();
                // A picker with no empty view is left unchanged in both branches.
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                break;
            }

            default: {
                d.g(picker, "this$0");
                View emptyView = picker.getEmptyView();
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                break;
            }
        }

    }

}
