// Stand-in for AndroidFilePicker (me.rosuh.filepicker; not served to this build): the
// picker's list view with its optional empty view.
package me.rosuh.filepicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewFilePicker extends RecyclerView {
    private View emptyView;

    public RecyclerViewFilePicker(Context context) {
        super(context);
    }

    public RecyclerViewFilePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getEmptyView() {
        return emptyView;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }
}
