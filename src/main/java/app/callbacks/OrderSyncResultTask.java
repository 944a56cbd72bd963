package app.callbacks;

import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows the result of a payment-history order sync (CallbackHandler kind 2) on the UI thread,
 * next to the row's "同步" button.
 */
public final class OrderSyncResultTask implements Runnable {
    public final CallbackHandler handler;
    public final String message;

    public OrderSyncResultTask(CallbackHandler handler, String message) {
        this.handler = handler;
        this.message = message;
    }

    @Override
    public final void run() {
        TextView button = (TextView) handler.extra;
        Toast.makeText(button.getContext(), message, Toast.LENGTH_LONG).show();
    }
}
