/*
 * Shows the product entries that Billing returns for one VIP tier in a grid, and saves the clicked
 * entry's fields to shared preferences. The constructor fixes the tier key; onStart sets the tier
 * description and, when orderCache has no list or an empty one under that key, queries Billing on
 * a background executor and posts a callback back to the UI thread. The callbacks and the handler
 * reread currentOrders from orderCache, and the inner OrderAdapter draws whatever currentOrders
 * holds. A click stores the cell's fields and rebuilds the adapter so the highlight follows the
 * static selectedPosition.
 */
package com.lorneno.remotecamera.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import billing.Billing;

import com.lorneno.remotecamera.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import util.TaskExecutor;

public class OrderFragment extends Fragment {
    public Context context;
    public String tag = "OrderFragment";
    public Billing billing;
    public String vipType = "";
    public TextView descriptionView;
    public GridView gridView;
    public OrderAdapter adapter;
    /**
     * Static, so one selection index is shared by every OrderFragment instance; -1 matches no grid
     * position, so no cell starts highlighted.
     */
    public static int selectedPosition = -1;
    /**
     * Uses the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the fragment; only what == 1 is handled, and the grid is refreshed only when the
     * adapter exists and orderCache holds a list for vipType.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (adapter != null) {
                    currentOrders = (ArrayList<Map<String, Object>>) orderCache.get(vipType);
                    if (currentOrders != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };
    public SharedPreferences.Editor prefsEditor;
    public ArrayList<Map<String, Object>> pendingOrders = new ArrayList<>();
    public Map<String, Object> orderCache = new HashMap<>();
    public ArrayList<Map<String, Object>> currentOrders = new ArrayList<>();


    /**
     * Maps tier 0, 1 or 2 to the string key that selects both the description in onStart and the
     * orderCache entry; any other number leaves vipType empty, so no description is set and the
     * cache is looked up under the empty key.
     */
    public OrderFragment(int vipType,Context context) {
        this.context = context;
        billing = Billing.getInstance();

        switch (vipType) {
            case 0:
                this.vipType = "super-vip";
                break;
            case 1:
                this.vipType = "remote-camera-vip";
                break;
            case 2:
                this.vipType = "dashcam-vip";
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fragment_home,container,false);
        return view;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onStart() {
        super.onStart();
        // Views are found through getActivity(), so they must belong to the host activity's layout
        // rather than the fragment_home view, and onStart needs the fragment to be attached.
        descriptionView = getActivity().findViewById(R.id.product_description);
        switch (vipType){
            case "super-vip":
                descriptionView.setText("全功能超级VIP权益：本App的所有功能，包括远程视频监控和行车记录仪模块。");
                break;
            case "remote-camera-vip":
                descriptionView.setText("基础功能 + 高清超清音视频监控通话 + 监控端循环录制高清超清视频");
                break;
            case "dashcam-vip":
                descriptionView.setText("基础功能 + 摄像头端循环录制高清超清音视频 + 行车记录仪循环录制高清超清视频");
                break;
        }

        // One editor serves every click; each put there is applied on its own, and apply writes
        // asynchronously.
        prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();


          LinearLayout linearLayout = getActivity().findViewById(R.id.pro_liner);
        // 任务执行成功后的回调
        Runnable successTask = () -> {
            if (adapter != null) {
                currentOrders = (ArrayList<Map<String, Object>>) orderCache.get(vipType);
                handler.sendEmptyMessage(1);
            }
        };

        // 任务执行失败后的回调
        Runnable failCallback = () -> {
            if (adapter != null) {
                currentOrders = (ArrayList<Map<String, Object>>) orderCache.get(vipType);
                handler.sendEmptyMessage(1);
            }
        };
        // 清空待处理的订单列表
        pendingOrders.clear();
        gridView = getActivity().findViewById(R.id.gridView);
        adapter = new OrderAdapter();
        gridView.setAdapter(adapter);
        ArrayList<Map<String, Object>> cachedOrders = (ArrayList<Map<String, Object>>) orderCache.get(vipType);
        ExecutorService executor;
        // 如果缓存的订单为空或者大小为0，则查询订单详情列表
        if (cachedOrders == null) {
                pendingOrders.clear();
            executor = TaskExecutor.EXECUTOR;
            // Billing.QueryProductDetails runs on the shared executor, off the UI thread; its
            // outcome is handed back through runOnUiThread because views may only be touched on
            // that thread.
            executor.execute(() -> {
                List<Map<String, Object>> products =billing.QueryProductDetails();
                if (products.isEmpty()) {
                    // getActivity() returns null once the fragment is detached, for example if it
                    // leaves the screen before the query returns; the callback is then dropped.
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(failCallback);
                    }
                } else {
                    pendingOrders.addAll(products);
                    // 执行成功后的回调任务
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(successTask);
                    }
                }
            });
        } else if (cachedOrders.size() == 0) {
            pendingOrders.clear();
            executor = TaskExecutor.EXECUTOR;
            executor.execute(() -> {
               List<Map<String, Object>> products =billing.QueryProductDetails();
                if (products.isEmpty()) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(failCallback);
                    }
                } else {
                    pendingOrders.addAll(products);
                    // 执行成功后的回调任务
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(successTask);
                    }
                }
            });
        }


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //记住选择的产品
                selectedPosition = position;
                // The values are read back from the clicked cell's TextViews, which getView filled
                // from that row's order map, so the stored preferences match what the cell shows.
                String remote_camera_vipid =((TextView)view.findViewById(R.id.product_vipid)).getText().toString();
                prefsEditor.putString(getString(R.string.remote_camera_vipid), remote_camera_vipid).apply();
                String remote_camera_durationid = ((TextView)view.findViewById(R.id.product_durationid)).getText().toString();
                prefsEditor.putString(getString(R.string.remote_camera_durationid), remote_camera_durationid).apply();
                String remote_camera_vipname = ((TextView)view.findViewById(R.id.product_vipname)).getText().toString();
                prefsEditor.putString(getString(R.string.remote_camera_vipname), remote_camera_vipname).apply();
                String remote_camera_durationname =((TextView)view.findViewById(R.id.product_durationname)).getText().toString();
                prefsEditor.putString(getString(R.string.remote_camera_durationname), remote_camera_durationname).apply();
                String remote_camera_duration =((TextView)view.findViewById(R.id.product_duration)).getText().toString();
                prefsEditor.putString(getString(R.string.remote_camera_duration), remote_camera_duration).apply();
                String remote_camera_specialprice = ((TextView)view.findViewById(R.id.product_specialprice)).getText().toString();
                prefsEditor.putString(getString(R.string.remote_camera_specialprice), remote_camera_specialprice).apply();
                String remote_camera_durationunit = ((TextView)view.findViewById(R.id.product_durationunit)).getText().toString();
                prefsEditor.putString(getString(R.string.remote_camera_durationunit), remote_camera_durationunit).apply();
                LinearLayout linearLayout = getActivity().findViewById(R.id.pro_liner);
                gridView = getActivity().findViewById(R.id.gridView);
                if (orderCache != null) {
                    // The lookup key here is the clicked cell's vipid text, not vipType, and its
                    // result replaces currentOrders.
                    currentOrders = (ArrayList<Map<String, Object>>) orderCache.get((remote_camera_vipid));
                    if (currentOrders != null) {
                            // A fresh adapter makes the grid rebind every cell, which moves the
                            // select_border background to the new selectedPosition.
                            adapter = new OrderAdapter();
                        gridView.setAdapter(adapter);
                    }
                }
            }
        });
    }





    /**
     * Holds the ten TextViews of one order_grid cell, stored as the cell's tag so a recycled cell
     * skips the findViewById lookups.
     */
    public static final class ViewHolder {
        public TextView vipidView;
        public TextView vipnameView;
        public TextView durationView;
        public TextView durationnameView;
        public TextView durationidView;
        public TextView durationdescView;
        public TextView offernameView;
        public TextView priceView;
        public TextView specialpriceView;
        public TextView durationunitView;
    }
    /**
     * Inner class reading the fragment's currentOrders on every call, so reassigning that field
     * changes what the grid shows at its next redraw; currentOrders must be non-null whenever the
     * grid asks for the count.
     */
    public class OrderAdapter extends BaseAdapter {
        @Override
        public int getCount() {

            return currentOrders.size();
        }

        @Override
        public Object getItem(int position) {
            return currentOrders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // A null convertView means no recycled cell is available: a new order_grid is inflated
            // and its holder attached as the tag, which the else branch reads back.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.order_grid, null);
                holder.vipidView = convertView.findViewById(R.id.product_vipid);
                holder.vipnameView = convertView.findViewById(R.id.product_vipname);
                holder.durationnameView = convertView.findViewById(R.id.product_durationname);
                holder.durationidView = convertView.findViewById(R.id.product_durationid);
                holder.durationView = convertView.findViewById(R.id.product_duration);
                holder.durationdescView = convertView.findViewById(R.id.product_durationdesc);
                holder.offernameView = convertView.findViewById(R.id.product_offername);
                holder.priceView = convertView.findViewById(R.id.product_price);
                holder.specialpriceView = convertView.findViewById(R.id.product_specialprice);
                holder.durationunitView = convertView.findViewById(R.id.product_durationunit);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every order map must hold non-null values for all ten keys read here, since toString
            // is called on each.
            holder.vipidView.setText(currentOrders.get(position).get("vipid").toString());
            holder.vipnameView.setText(currentOrders.get(position).get("vipname").toString());
            holder.durationnameView.setText(currentOrders.get(position).get("durationname").toString());
            holder.durationidView.setText(currentOrders.get(position).get("durationid").toString());
            holder.durationView.setText(currentOrders.get(position).get("duration").toString());
            holder.durationdescView.setText(currentOrders.get(position).get("durationdesc").toString());
            holder.offernameView.setText(currentOrders.get(position).get("offername").toString());
            holder.priceView.setText(currentOrders.get(position).get("price").toString());
            // setFlags replaces the whole paint flag set, so anti-aliasing is set again together
            // with the strike-through on the price text.
            holder.priceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            String specialprice = currentOrders.get(position).get("specialprice").toString();
            holder.specialpriceView.setText(specialprice);
            holder.durationunitView.setText(currentOrders.get(position).get("durationunit").toString());
            // Both branches set a background because a recycled cell keeps the one from its last
            // position; only the cell at selectedPosition gets select_border.
            if (position == selectedPosition) {
                convertView.setBackground(getResources().getDrawable(R.drawable.select_border));
            } else {
                convertView.setBackground(getResources().getDrawable(R.drawable.normal_border));
            }
            return convertView;
        }

    }
}
