/*
 * Opens the order screen for the coupon at a fixed list position, passing its code and amount as
 * extras.
 */
package account.ui;

import android.content.Intent;
import android.view.View;

import com.lorneno.remotecamera.pay.OrderActivity;

/**
 * 使用优惠券按钮点击后，传递数据到下单界面，并跳转到下单界面
 */
public final class CouponUseClickListener implements View.OnClickListener {
    public final MyListAdapter adapter;
    public final int position;

    public CouponUseClickListener(MyListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
       Intent intent = new Intent(adapter.context, OrderActivity.class);
        // The item is read at click time and must be a Coupon, otherwise the cast throws
        // ClassCastException.
        intent.putExtra("coupons_code", ((Coupon)adapter.items.get(position)).couponCode);
        intent.putExtra("coupons_amount", ((Coupon)adapter.items.get(position)).amount);
        adapter.context.startActivity(intent);
    }
}
