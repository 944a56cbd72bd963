package app.callbacks;

import android.view.View;
import android.widget.TextView;

import account.ui.MyListAdapter;

import app.media.CommonUtils;

/**
 * The "同步" button of a payment-history row: queries the order's status on the server
 * (androidx.room.NetworkTask kind 6, then CallbackHandler kind 2). It keeps the row's status, order number,
 * button and pay type as they were when the row was bound.
 */
public final class OrderStatusTask implements View.OnClickListener {

    public final MyListAdapter adapter;
    public final String payStatus;
    public final String orderNo;
    public final TextView button;
    public final String payType;

    public OrderStatusTask(MyListAdapter adapter, String payStatus, String orderNo, TextView button, String payType) {
        this.adapter = adapter;
        this.payStatus = payStatus;
        this.orderNo = orderNo;
        this.button = button;
        this.payType = payType;
    }

    @Override
    public final void onClick(View view) {
        // The request runs off the UI thread.
        CommonUtils.singleThreadExecutor.execute(new androidx.room.NetworkTask(this, orderNo, button, 6));
    }
}
