package app.callback;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;

import app.remotecamera.net.ImageListener;
import app.collect.BitmapMessageCallback;
import app.collect.RecyclableBitmap;

public final class BitmapDispatcher implements ImageListener {
    public final Object handler = new Handler(Looper.getMainLooper(), new BitmapMessageCallback());

    // The view whose error image showErrorImage shows; set by the view that makes this listener.
    public NetworkImageView view;

    // Set while a resource is being recycled on the calling thread.
    public boolean busy;

    /**
     * Synchronized methods can be re-entered by the same thread, so busy catches a recycle that
     * calls back in here; that call is posted as message 1 instead of recursing.
     */
    public final synchronized void recycleOrDispatch(RecyclableBitmap bitmap, boolean forceDispatch) {
        // Recycle directly unless already recycling or forced; otherwise post it to the main thread.
        if (busy || forceDispatch) {
            ((Handler)this.handler).obtainMessage(1, bitmap).sendToTarget();
        } else {
            // busy is cleared only when recycle returns normally; if it throws, every later call
            // is posted.
            busy = true;
            bitmap.recycle();
            busy = false;
        }
    }

    @Override
    public final void showErrorImage(VolleyError error) {
        // Fall back to the view's default resource, drawable or bitmap, in that order.
        if (view.e != 0) {
            view.setImageResource(view.e);
        } else if (view.f != null) {
            view.setImageDrawable(view.f);
        } else if (view.g != null) {
            view.setImageBitmap(view.g);
        }
    }
}
