/*
 * The adapter reads the activity's filteredVips on every call, so its count and rows follow
 * whatever list the activity holds at that moment. getView reuses row views and fills ten text
 * fields from each map's keys. It then picks the background by comparing the position with
 * itemSelected.
 */
package app.callbacks;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.pay.OrderActivity;

import java.util.Map;

/**
 * 会员价格网格适配器：显示 OrderActivity.filteredVips 中当前分类的价格档位。
 * itemSelected 是选中项的位置，选中项用 shaper_coner_color 背景显示并存入购物车。
 */
public final class VipInfoAdapter extends BaseAdapter {

    public final OrderActivity activity;

    // 被选择项 (0 ~ count-1)，-1 表示未选择
    public int itemSelected = -1;

    public VipInfoAdapter(OrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.filteredVips.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.filteredVips.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        // A row is inflated only when no recycled view is given. Every field and the background
        // are set below, so a reused row keeps none of its old content.
        if (rowView == null) {
            rowView = LayoutInflater.from(activity).inflate(R.layout.view_viplistinfo, parent, false);
        }
        Map<String, String> vip = activity.filteredVips.get(position);
        ((TextView) rowView.findViewById(R.id.tvvipid)).setText(vip.get("vipid"));
        ((TextView) rowView.findViewById(R.id.tvdurationid)).setText(vip.get("durationid"));
        ((TextView) rowView.findViewById(R.id.tvduration)).setText(vip.get("duration"));
        ((TextView) rowView.findViewById(R.id.tvdurationunit)).setText(vip.get("durationunit"));
        ((TextView) rowView.findViewById(R.id.tvvipname)).setText(vip.get("vipname"));
        ((TextView) rowView.findViewById(R.id.tvdurationname)).setText(vip.get("durationname"));
        ((TextView) rowView.findViewById(R.id.tvspecialprice)).setText(vip.get("specialprice"));
        ((TextView) rowView.findViewById(R.id.tvprice)).setText(vip.get("price"));
        ((TextView) rowView.findViewById(R.id.tvdurationdesc)).setText(vip.get("durationdesc"));
        ((TextView) rowView.findViewById(R.id.tvoffername)).setText(vip.get("offername"));

        // saveCartSelection runs each time the selected row is bound, so redraws can call it more
        // than once. While itemSelected is -1, no row matches and nothing is saved.
        if (position == itemSelected) {
            rowView.setBackgroundResource(R.drawable.shaper_coner_color);
            // 默认选中项也存入购物车并显示付款金额
            activity.saveCartSelection(rowView);
        } else {
            rowView.setBackgroundResource(R.drawable.shape_corner);
        }
        return rowView;
    }
}
