/*
 * Runs the VIP order screen. It builds four category tabs, a grid of price items, pay-method
 * checkboxes and a QR-pay panel that starts hidden. Clicks go to OrderClickListener,
 * CheckedChangeListener, OrderTabListener and ItemClickHandler, each constructed with this
 * activity, so they can reach its public fields and methods. allVips holds every price entry, and
 * filterByVipId copies the entries for one vipid into filteredVips. saveCartSelection reads the
 * labels of a tapped grid item, applies any coupon from the launching intent and writes the cart
 * to default SharedPreferences. A background task is queued near the end of onCreate, and the back
 * key returns to MainActivity.
 */
package com.lorneno.remotecamera.pay;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.lorneno.remotecamera.BaseActivity;
import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.setting.WebViewActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.callbacks.CheckedChangeListener;
import app.callbacks.OrderClickListener;
import app.callbacks.OrderTabListener;
import app.callbacks.VipInfoAdapter;
import app.callbacks2.PayController;
import app.clicks.ItemClickHandler;
import app.media.CommonUtils;

import logging.Logger2;

import java.util.ArrayList;
import java.util.Map;

public class OrderActivity extends BaseActivity{

    // 管理所有VIP清单列表，每个子列表为一些string的key-value对象
    public final ArrayList<Map<String, String>> allVips = new ArrayList<>();
    //管理过滤后的VIP清单列表，每个子列表为一些string的key-value对象
    public final ArrayList<Map<String, String>> filteredVips = new ArrayList<>();

    /**
     * Created in onCreate with this activity and attached to vipInfoGrid; filterByVipId sets its
     * itemSelected to pick which grid item is highlighted.
     */
    public VipInfoAdapter vipInfoAdapter;

    public CheckBox wxCheckBox; // 微信支付方式复选框
    public CheckBox alipayCheckBox; // 支付宝支付方式复选框
    public CheckBox wxQrCheckBox; //微信。二维码支付渠道

    public TextView totalPriceText; //总价格，显示内容为 原价-优惠券减免=实付价
    public TextView vipNoteText; //VIP备注，显示VIP的重要说明

    public LinearLayout wxQrPayLayout; //微信二维码支付布局
    public LinearLayout payMethodLayout; //支付方式布局
    public LinearLayout vipListLayout; //VIP列表线性布局
    public LinearLayout vipClassLayout; //VIP分类线性布局
    public GridView vipInfoGrid; //VIP详细列表网格视图

    public TabLayout vipTabLayout;
    public final Logger2 logger = Logger2.getInstance();

    public ImageView wxQRImage;

    public SharedPreferences prefs; // 偏好设置
    public SharedPreferences.Editor prefsEdit; // 偏好设置编辑器

    /**
     * The default "super-vip" matches the tab at DEFAULT_VIPCLASS_INDEX and the first case in
     * showVipDescription, so the first screen shows that tier's note.
     */
    public String selectedVIPID="super-vip"; //VIPID,默认选择 super-vipid 也就是全功能VIP
    /**
     * Stays -1, meaning no item chosen, until filterByVipId runs while the adapter reports at
     * least one item.
     */
    public int selectedPosition = -1;
    /**
     * Refilled from the "coupons_code" intent extra on each saveCartSelection call, and reset to
     * "" when that extra is absent.
     */
    public String couponCode = ""; //优惠券代码

    public IWXAPI wxApi; // 微信API接口


    //VIP分类tab文本数组
    public final String[] vipClassTabs = new String[]{
            "全功能超级","远程视频监控","行车记录仪","AI短信报警"
    };

    //tablayout开始索引
    public static final int DEFAULT_VIPCLASS_INDEX=0;

    //checkbox点击监听器
    public final CheckedChangeListener checkListener = new CheckedChangeListener(this, 0);

    /**
     * Built during field initialisation, so it gets this activity before onCreate has looked up
     * any view.
     */
    public final PayController pageController = new PayController(this);

    //onCreate
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        // 获取控件
        wxCheckBox = findViewById(R.id.cb_WX);
        wxQrCheckBox=findViewById(R.id.cb_WXQR);
        alipayCheckBox = findViewById(R.id.cb_alipay);
        totalPriceText = findViewById(R.id.tvTotal);
        vipListLayout =findViewById(R.id.linear_vipListViewPager2);
        vipClassLayout =findViewById(R.id.linear_vipClassTabLayout);
        wxQrPayLayout =findViewById(R.id.wxQRPayLinear);
        wxQRImage= findViewById(R.id.ivWeChatQRPay);
        //- 默认设置二维码支付不可见
        wxQrPayLayout.setVisibility(View.INVISIBLE);
        payMethodLayout =findViewById(R.id.linearPayMethod);
        //取消按钮
        TextView cancelQRPay = findViewById(R.id.tvCancelQRPay);
        // OrderClickListener is told which control it serves by its second argument: 0 is QR
        // cancel, 1 is pay complete, 2 is the buy button and 3 is the user agreement.
        cancelQRPay.setOnClickListener(new OrderClickListener(this,0));
        //支付完成按钮
        TextView payComplete =  findViewById(R.id.tvPayComplete);
        payComplete.setOnClickListener(new OrderClickListener(this,1));

        // 设置复选框监听器
        wxCheckBox.setOnCheckedChangeListener(checkListener);
        // The same checkListener instance is attached to all three pay-method checkboxes.
        wxQrCheckBox.setOnCheckedChangeListener(checkListener);
        alipayCheckBox.setOnCheckedChangeListener(checkListener);

        // 设置浅色状态栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        com.bumptech.glide.AppUtils.configureLog(getApplicationContext());

        //偏好设置初始化
        prefs= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // One editor is created here and reused by every put in saveCartSelection; each put there
        // is followed by its own apply().
        prefsEdit=prefs.edit();

        // 获取IWXAPI实例
        wxApi = WXAPIFactory.createWXAPI(this, null);
        // 将该app注册到微信
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        // 购买按钮
        Button btnBuyVIP = findViewById(R.id.btnBuyVIP);
        btnBuyVIP.setOnClickListener(new OrderClickListener(this,2));



        //vipNote对象初始化
        vipNoteText=findViewById(R.id.tvVIPNote);

        //VipClasstab 设置
        vipTabLayout =findViewById(R.id.vipClassTabLayout);
        //添加tab
        for(int i=0;i<4;i++){
            // Exactly four tabs are added, one per entry in vipClassTabs; the next loop needs
            // indices 0 to 3 to exist, so both bounds must change if the array length changes.
            vipTabLayout.addTab(vipTabLayout.newTab());
        }

        for(int i=0;i<4;i++){
            // 获取要填入 TabItem 的自定义layout
            View tabMenu = getLayoutInflater().inflate(R.layout.menu_tab, null, false);

            // 设置自定义tab文本
            TextView tabText= tabMenu.findViewById(R.id.text1);
            // The text comes from vipClassTabs by index, so tab i shows vipClassTabs[i].
            tabText.setText(vipClassTabs[i]);

            // 设置自定义layout
            vipTabLayout.getTabAt(i).setCustomView(tabMenu);
        }

        //设置tab点击监听器
        vipTabLayout.addOnTabSelectedListener(new OrderTabListener(this));
        //设置开始tab
        TabLayout.Tab tab=vipTabLayout.getTabAt(DEFAULT_VIPCLASS_INDEX);
        // tab.view is the tab's own view; painting it white marks the default category before any
        // selection callback runs.
        View view = tab.view;
        view.setBackgroundColor(getResources().getColor(R.color.white));


        //vip详细信息列表
        vipInfoGrid = findViewById(R.id.listviewVIPInfo);
        //vipInfoGrid点击事件
        vipInfoGrid.setOnItemClickListener(new ItemClickHandler(2,this));

        // The adapter is attached before the background task is queued, so anything that task
        // passes to the grid already has an adapter to use.
        vipInfoAdapter= new VipInfoAdapter(this);
        vipInfoGrid.setAdapter(vipInfoAdapter);
        // 清空VIP列表
        allVips.clear();

        //在线程池中执行初始化任务
        CommonUtils.singleThreadExecutor.execute(new androidx.constraintlayout.helper.widget.BackgroundTask(10, this));

        //显示vipDescription
        showVipDescription(selectedVIPID);

        //用户协议TextView点击事件
        TextView textUserAgreement = findViewById(R.id.tvUserAgreement);
        // Code 3 marks the user-agreement link; OnClickUserAgreement below is the handler that
        // opens the agreement page.
        textUserAgreement.setOnClickListener(new OrderClickListener(this,3));

    }


    //用户协议点击事件接口
    public void OnClickUserAgreement(View v){
        //加载链接
        String url=getString(R.string.vip_agreement_url);
        // The agreement URL comes from a string resource and is passed with a title and the caller
        // name under the keys "url", "title" and "from".
        Intent intent = new Intent(this,WebViewActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("title","用户协议");
        intent.putExtra("from","OrderActivity");
        startActivity(intent);
    }



    /**
     * 根据vipid进行显示对应描述信息
     * @param vipid vipid
     */
    public final void showVipDescription(String vipid){
        // Only these four ids change the note, so any other id leaves the previous text in place.
        // Because this is a switch on a String, a null vipid throws NullPointerException.
        switch (vipid) {
            case "super-vip":
                vipNoteText.setText("全功能超级VIP权益：在会员期内:AI+云服务+无广告,包括远程视频监控VIP权益和行车记录仪VIP权益");
                break;
            case "remote-camera-vip":
                vipNoteText.setText("远程视频监控VIP权益：在会员期内:AI+云服务+无广告+高清超清音视频监控通话+监控端循环录制高清超清视频");
                break;
            case "dashcam-vip":
                vipNoteText.setText("行车记录仪VIP权益：在会员期内:云服务+无广告+摄像头端循环录制高清超清音视频+行车记录仪循环录制并本地存储高清超清视频");
                break;
            case "sms-vip":
                vipNoteText.setText("AI短信报警VIP权益：在会员期内，AI检测到宠物或人形后发送手机短信报警提醒");
                break;
        }

    }


    //过滤vip关键词
    public final void filterByVipId(String vipID){
        // Clearing first keeps repeated tab switches from piling up entries from earlier
        // categories.
        filteredVips.clear(); // 清空过滤后的VIP列表

        // A linear scan that keeps the entries in allVips order, so the filtered list has the same
        // order as the full list.
        for (int i=0;i<allVips.size();i++) {
            //过滤满足条件的VIPiD
            if (allVips.get(i).get("vipid").equals(vipID)) {
                // 将满足条件的VIP项添加到过滤后的列表中
                filteredVips.add(allVips.get(i));
            }
        }

        //更新网格视图适配器内容
        if(filteredVips!=null){
            //默认选择该项
            //获得网格视图元素个数
            int count=vipInfoAdapter.getCount();
            //vipInfoAdapter设置选中样式依赖，通过设置其item_selected被选择项(0~viplistcount-1)的值修改选中元素样式
            if(count>0){
                // The count comes from the adapter, not from filteredVips. If the adapter reports
                // 3 items, itemSelected and selectedPosition both become 2, so the last item is
                // highlighted.
                vipInfoAdapter.itemSelected=count-1;
                //设置当前vipid的价格项选中标志
                selectedPosition=count-1;
            }
            // Redraws the grid so the new highlight and contents appear.
            vipInfoAdapter.notifyDataSetChanged();
        }

    }


    /**
     * 保存购物车选择
     * @param v 选择的列表项
     */
    public final void saveCartSelection(View v){
        //保存vipid
        String vipid = ((TextView)v.findViewById(R.id.tvvipid)).getText().toString();
        // Each apply() writes to memory at once and to disk later, so reads elsewhere see the
        // value before the file is saved.
        prefsEdit.putString(getString(R.string.shopping_cart_vipid),vipid).apply();

        //保存vip档位id
        String durationId = ((TextView)v.findViewById(R.id.tvdurationid)).getText().toString();
        prefsEdit.putString(getString(R.string.shopping_cart_durationid),durationId).apply();

        //保存vip名字
        String vipName = ((TextView)v.findViewById(R.id.tvvipname)).getText().toString();
        prefsEdit.putString(getString(R.string.shopping_cart_vipname),vipName).apply();

        //保存档位名字
        String durationName = ((TextView)v.findViewById(R.id.tvdurationname)).getText().toString();
        prefsEdit.putString(getString(R.string.shopping_cart_durationname),durationName).apply();

        //保存档位具体数字
        String durationStamp= ((TextView)v.findViewById(R.id.tvduration)).getText().toString();
        prefsEdit.putString(getString(R.string.shopping_cart_duration),durationStamp).apply();


        //保存特价
        String specialPrice = ((TextView)v.findViewById(R.id.tvspecialprice)).getText().toString();

        //检查OrderActivity接收的使用优惠券价格，如果有则保存
        Intent intent=getIntent();
        //获得优惠券优惠额度数字
        if(intent!=null) {
            //直接显示优惠券id+优惠金额=总金额
            String couponsAmount=intent.getStringExtra("coupons_amount");
            couponCode=intent.getStringExtra("coupons_code");
            // Storing "" instead of null lets later code use couponCode without a null check.
            if(couponCode==null){couponCode="";}
            //显示优惠券优惠价,
            if(couponsAmount==null) {
                // Without a coupon, a special price of "30" shows "付款30元 " and the raw text "30"
                // is saved as the cart price.
                totalPriceText.setText("付款" + specialPrice + "元 ");
                //保存特价
                prefsEdit.putString(getString(R.string.shopping_cart_specialprice),specialPrice).apply();
            }else{
                // Double.parseDouble throws NumberFormatException if either the coupon amount or
                // the price label is not numeric text.
                Double couponsamout=Double.parseDouble(couponsAmount);
                Double priceAmount=Double.parseDouble(specialPrice);
                //总额
                Double totalPrice=priceAmount-couponsamout;
                // "%.0f" rounds to whole yuan for display only: 30 minus 5.5 gives 24.5, which
                // shows as "25", while the stored value stays "24.5".
                String totalPriceresult = String.format("%.0f",totalPrice);
                totalPriceText.setText(specialPrice + "-" + couponsAmount + "(券)=" + totalPriceresult + "元 ");
                //保存特价
                prefsEdit.putString(getString(R.string.shopping_cart_specialprice),totalPrice.toString()).apply();
            }
        }

        //保存档位单位
        String durationUnit = ((TextView)v.findViewById(R.id.tvdurationunit)).getText().toString();
        // The duration unit is saved after the price branch, whether or not the activity has an
        // intent.
        prefsEdit.putString(getString(R.string.shopping_cart_durationunit),durationUnit).apply();

    }


    //覆写返回键
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens MainActivity and finishes this screen, but the event is still passed to
        // super, so the default back handling also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
         // 监听返回键
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }


}
