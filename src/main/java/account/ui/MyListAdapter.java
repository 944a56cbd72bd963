/*
 * Draws one of three kinds of list row from a single list, chosen by viewType, which is fixed at
 * construction: VipItem rows, Coupon rows or PaymentItem rows. getView inflates a layout only when
 * no recycled row is passed in. It then looks up the row's text views, centres them, sets gray
 * backgrounds and fills them from the item at that position. Coupon and payment rows also get
 * click listeners that open the order screen or start an order status check.
 */
package account.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorneno.remotecamera.BaseActivity;
import com.lorneno.remotecamera.R;
import logging.Logger2;
import app.callbacks.OrderStatusTask;
import app.callbacks.PaymentItem;

import java.util.ArrayList;
import java.util.List;

public final class MyListAdapter extends BaseAdapter {
    /**
     * Used to inflate row layouts and, through CouponUseClickListener, to start the order
     * activity.
     */
    public final Context context;
    /**
     * Stored as the same list passed in, not a copy; every element must be the class that viewType
     * implies, or the casts in getView throw.
     */
    public final List items;
    public final BaseActivity activity;

    // 0 为会员列表，1 为优惠券列表，其他为支付记录列表
    public final int viewType;
    /**
     * Labels for viewType values 0 and 1; any other value selects payment rows.
     */
    private static final int vipType = 0;
    private static final int couponsType = 1;

    public MyListAdapter(BaseActivity activity, ArrayList objects, BaseActivity context, int viewType) {
        this.viewType = viewType;
        this.activity = activity;
        this.items = objects;
        this.context = context;
    }

    @Override
    public int getCount() {
        switch (viewType) {
            case vipType:
                return items.size();
            case couponsType:
                return items.size();
            default:
                return items.size();
        }
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        switch (viewType) {
            case vipType:
                return i;
            case couponsType:
                return i;
            default:
                return i;
        }
    }

    @Override
    public View getView(int position, View rowView, ViewGroup viewGroup) {
        switch (viewType) {
            case vipType:
                // viewType never changes for an adapter, so any recycled rowView was inflated from
                // this same layout and the lookups below find the expected views.
                if (rowView == null) {
                    rowView = LayoutInflater.from(context).inflate(R.layout.item_vip_list_view, viewGroup, false);
                }

                TextView tvVipName = (TextView) rowView.findViewById(R.id.list_item_tv_vip_name);
                TextView tvVipExpiredTime = (TextView) rowView.findViewById(R.id.list_item_tv_expired_time);
                TextView tvVipPeriod = (TextView) rowView.findViewById(R.id.list_item_tv_vip_period);
                tvVipName.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                tvVipExpiredTime.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                tvVipPeriod.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                if (position == 0) {
                    tvVipName.setBackgroundResource(R.color.my_gray_data);
                    tvVipExpiredTime.setBackgroundResource(R.color.my_gray_data);
                    tvVipPeriod.setBackgroundResource(R.color.my_gray_data);
                } else {
                    tvVipName.setBackgroundResource(R.color.my_gray_data);
                    tvVipExpiredTime.setBackgroundResource(R.color.my_gray_data);
                    tvVipPeriod.setBackgroundResource(R.color.my_gray_data);
                }
                // Null fields on the VipItem are passed to setText as they are.
                tvVipName.setText(((VipItem) items.get(position)).name);
                tvVipExpiredTime.setText(((VipItem) items.get(position)).expiredTime);
                tvVipPeriod.setText(((VipItem) items.get(position)).period);
                Logger2.debug("MyVIPAdapter", "getView: " + position);
                break;
            case couponsType:
                if (rowView == null) {
                    rowView = LayoutInflater.from(context).inflate(R.layout.item_coupons_list_view, viewGroup, false);
                }
                TextView tvCouponsCode = (TextView) rowView.findViewById(R.id.list_item_tv_coupons_code);
                TextView tvCouponsAmount = (TextView) rowView.findViewById(R.id.list_item_tv_coupons_amount);
                TextView tvBindMobileNumber = (TextView) rowView.findViewById(R.id.list_item_tv_bind_mobile_number);
                TextView tvBindTime = (TextView) rowView.findViewById(R.id.list_item_tv_bind_time);
                TextView btnUseCoupons = (TextView) rowView.findViewById(R.id.btnUseCoupons);
                // Row 0 gets no use-coupon listener; for other rows the listener keeps the
                // position and reads the coupon from items when clicked.
                if (position != 0) {
                    btnUseCoupons.setOnClickListener(new CouponUseClickListener(this,position));
                }
                tvCouponsCode.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                tvCouponsAmount.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                tvBindMobileNumber.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                tvBindTime.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                btnUseCoupons.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                tvCouponsCode.setBackgroundResource(R.color.my_gray_data);
                tvCouponsAmount.setBackgroundResource(R.color.my_gray_data);
                tvBindMobileNumber.setBackgroundResource(R.color.my_gray_data);
                tvBindTime.setBackgroundResource(R.color.my_gray_data);
                // Only a status of exactly "使用" keeps the layout's own button background; any
                // other text is grayed, and a null status throws NullPointerException.
                if (!((Coupon) (items.get(position))).status.equals("使用")) {
                    btnUseCoupons.setBackgroundResource(R.color.my_gray_data);
                }
                tvCouponsCode.setText(((Coupon) items.get(position)).couponCode);
                tvCouponsAmount.setText(((Coupon) items.get(position)).amount);
                tvBindMobileNumber.setText(((Coupon) items.get(position)).bindMobile);
                tvBindTime.setText(((Coupon) items.get(position)).bindTime);
                // The button's label is the coupon's status text itself.
                btnUseCoupons.setText(((Coupon) (items.get(position))).status);
                Logger2.debug("CouponsAdapter", "getView: " + position);
                break;
            default:
                if (rowView == null) {
                    rowView = LayoutInflater.from(context).inflate(R.layout.item_payment_list_view, viewGroup, false);
                }

                TextView tvPaymentTime = (TextView) rowView.findViewById(R.id.list_item_tv_payment_time);
                TextView tvPaymentGoods = (TextView) rowView.findViewById(R.id.list_item_tv_goods_name);
                TextView tvBuyPrice = (TextView) rowView.findViewById(R.id.list_item_tv_buy_price);
                TextView tvPayType = (TextView) rowView.findViewById(R.id.list_item_tv_pay_type);
                TextView tvPayStatus = (TextView) rowView.findViewById(R.id.list_item_tv_pay_status);
                TextView btnQueryPayStatus = (TextView) rowView.findViewById(R.id.list_item_btn_query_status);
                tvPaymentTime.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                tvPaymentGoods.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                tvBuyPrice.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                tvPayType.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                tvPayStatus.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                btnQueryPayStatus.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                // Row 0 keeps the layout's backgrounds, and every later payment row is grayed.
                if (position != 0) {
                    tvPaymentTime.setBackgroundResource(R.color.my_gray_data);
                    tvPaymentGoods.setBackgroundResource(R.color.my_gray_data);
                    tvBuyPrice.setBackgroundResource(R.color.my_gray_data);
                    tvPayType.setBackgroundResource(R.color.my_gray_data);
                    tvPayStatus.setBackgroundResource(R.color.my_gray_data);
                }
                tvPaymentTime.setText(((PaymentItem) items.get(position)).payTime);
                tvPaymentGoods.setText(((PaymentItem) items.get(position)).productName);
                tvBuyPrice.setText(((PaymentItem) items.get(position)).price);
                String payType = ((PaymentItem) items.get(position)).payType;
                tvPayType.setText(payType);
                String orderNo = ((PaymentItem) items.get(position)).orderNumber;
                String queryStatus = ((PaymentItem) items.get(position)).action;
                btnQueryPayStatus.setText(queryStatus);
                // Only the action text "同步" leaves the query button ungrayed; every other action
                // text is shown grayed.
                if (!queryStatus.equals("同步")) {
                    btnQueryPayStatus.setBackgroundResource(R.color.my_gray_data);
                }
                String paymentStatus = ((PaymentItem) items.get(position)).status;
                tvPayStatus.setText(paymentStatus);
                // The status-check listener is attached only for "同步" and gets the button itself,
                // so the task can update this row's button along with the order number, shown
                // status and pay type.
                if (queryStatus.equals("同步")) {
                    btnQueryPayStatus.setOnClickListener(new OrderStatusTask(this,paymentStatus, orderNo, btnQueryPayStatus, payType));
                }
                Logger2.debug("MyPaymentAdapter", "getView: " + position);
        }
        return rowView;
    }


}
