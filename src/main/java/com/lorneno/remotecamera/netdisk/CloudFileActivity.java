/*
 * Shows the contents of a network-disk folder and lets the user pick, preview and download files.
 * onCreate binds the views, reads the saved access token and fills a year spinner. It then wires
 * every button, spinner and the file list to listener objects that receive this activity and an
 * integer selector, so most of the behaviour lives in those classes and works through the public
 * fields. listFiles and requestFileMetas only build request URLs with the token and hand them to
 * CloudFileThumbnailTask on the shared executor. onFileClicked links the two: it looks up the
 * clicked entry's fs_id and requests that file's metadata.
 */
package com.lorneno.remotecamera.netdisk;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.callbacks2.MultiViewAdapter;
import app.callbacks2.SwipeTouchListener;
import app.clicks.ItemClickHandler;
import app.detect.AiDetector;
import app.media.CommonUtils;
import app.netdisk.BaiduNetdiskUploader;
import app.netdisk.ui.CloudClient;
import app.netdisk.ui.CloudFileClickListener;
import app.netdisk.ui.CloudFileThumbnailTask;
import app.netdisk.ui.DateSpinnerListener;

import com.lorneno.remotecamera.BaseActivity;
import com.lorneno.remotecamera.R;
import com.squareup.picasso.Picasso;

import logging.Logger2;

import result.DetectResult;


import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;


public class CloudFileActivity
extends BaseActivity {

    // ----------------------------------------------------------------------
    // 视图控件：
    //
    public ListView fileListView;
    public Button queryButton;
    public LinearLayout backLayout;
    public ImageView backIcon;
    public TextView backText;
    public LinearLayout partLayout;
    public Spinner yearSpinner; // 年、月、日、时下拉框
    public Spinner monthSpinner;
    public Spinner daySpinner;
    public Spinner hourSpinner;
    // ----------------------------------------------------------------------

    public String currentFilePath = "";
    public String currentFileName = "";
    public String currentFileUrl = "";

    public AiDetector aiDetector;
    public BaiduNetdiskUploader uploader;
    public DetectResult detectResult;

    /**
     * Static, so one flag is shared by every instance of the activity and outlives a recreated
     * instance in the same process; volatile makes a write on one thread visible to reads on other
     * threads.
     */
    public static volatile boolean queryRunning = false;

    public HandlerThread workerThread;
    public Handler workerHandler;

    public HandlerThread networkThread;
    public Handler networkHandler;

    /**
     * Static and volatile like queryRunning, so paging state is shared across instances and
     * threads.
     */
    public static volatile int pageCount = 0;
    public static volatile int selectedPage = 0;
    /**
     * Holds one Map per listed entry; onFileClicked casts each element to Map and reads its path,
     * filename, isdir and fs_id keys, so every element must carry them.
     */
    public final ArrayList fileItems = new ArrayList();
    public final Logger2 logger = Logger2.getInstance();
    public final String tag = "CloudFileActivity";
    public MultiViewAdapter fileAdapter;
    public ImageView showImageView;
    public float touchStartX=0;
    public float touchStartY=0;
    public float touchLastX=0;
    public float touchLastY=0;
    public int touchMode=0;
    public int pointerCount = 0;
    public boolean isZoomed = false;

    public static volatile boolean thumbnailLoading = false;

    // ----------------------------------------------------------------
    // 年列出最近10年时间
    public ArrayAdapter<String> yearAdapter=null;
    public ArrayAdapter<String> monthAdapter=null;
    public ArrayAdapter<String> dayAdapter=null;
    public ArrayAdapter<String> hourAdapter=null;
    /**
     * Fixed at ten entries; onCreate fills them with the current year and the nine years before
     * it.
     */
    public final String[] yearItems=new String[10];
    public String[] monthItems;
    public String[] dayItems;
    public String[] hourItems;
    /**
     * Hold the date and hour taken in onCreate; the month is stored as 1–12, not as Calendar's
     * 0–11.
     */
    public int yearValue=0;
    public int monthValue=0;
    public int dayValue=0;
    public int hourValue=0;

    public SharedPreferences prefs;

    /**
     * Empty until onCreate reads the saved token; both request builders put it into their URLs by
     * plain concatenation.
     */
    public String accessToken = "";
    public TextView progressText;
    public Button aiDetectButton;

    public static volatile String lastDownloadThumbUrl = "";


    public CloudClient downloadTask = null;


    /**
     * 获取文件夹（或文件）名称。
     * @param path 路径名称。
     * @return 最后一级文件夹（或文件）名称。
     */
    public static String getFileNameFromPath(
    String     path) {

        // Only one trailing slash is removed before File.getName takes the last segment, e.g.
        // "/apps/camera/" becomes "/apps/camera" and yields "camera"; a null path throws at
        // endsWith.
        String s = path;

        // 去掉结尾的斜杠
        if (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        File file = new File(s);
        String fileName = file.getName();
        return fileName;
    }

    /**
     * 根据文件 id 获取网盘文件详细信息
     * @param fsids 文件 ID
     */
    public final void requestFileMetas(
    String      fsids) {

        // The ids go between square brackets, so a single fs_id such as 123 is sent as the list
        // [123]; a comma-separated string of ids forms a longer list.
        String url = "https://pan.baidu.com/rest/2.0/xpan/multimedia?method=filemetas&access_token=" + accessToken
                     + "&fsids=[" + fsids + "]&thumb=1&dlink=1&extra=1";
        // 在后台线程中发出请求
        CommonUtils.singleThreadExecutor.execute(new CloudFileThumbnailTask(CloudFileActivity.this, url, 0));

    }

    /**
     * 用户点击某一文件的时候处理
     * @param index 被点击文件在列表中的位置
     */
    public final void onFileClicked(
    int     index) {

        // index comes from the list click and must be within fileItems; the element is cast to Map
        // without a check.
        Map m = (Map)this.fileItems.get(index);
        // Like the reads below, toString throws NullPointerException if the entry lacks the key,
        // so a malformed entry stops before any request is queued.
        m.get("path").toString();
        String filename = m.get("filename").toString();
        this.currentFileName = filename;
        m.get("isdir").toString();
        String fsid = m.get("fs_id").toString();

        // Only queues the request; nothing here waits for the response.
        requestFileMetas(fsid);

    }

    public final void setFullScreenMode(
    boolean fullScreen) {

        Window window = this.getWindow();
        View decorView = window.getDecorView();
        // With true, only the light-status-bar flag is set, replacing any earlier system-UI flags;
        // both branches still make the status bar transparent below.
        if (fullScreen) {
            // 浅色状态栏（深色图标）
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            // 内容延伸到透明状态栏下
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // This call replaces the visibility flags, so the light-status-bar flag set by the
            // other branch is dropped; LAYOUT_STABLE with LAYOUT_FULLSCREEN lays content out
            // beneath the status bar.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // Without this flag the window does not draw its own system-bar background, and the
            // setStatusBarColor call below has no effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        window.setStatusBarColor(Color.TRANSPARENT);

    }

    /**
     * 列出文件夹中的内容。
     * @param path 网盘中（服务器上）的文件夹路径。
     */
    public final void listFiles(
    String      path)
    throws UnsupportedEncodingException {

        String url = "https://pan.baidu.com/rest/2.0/xpan/file?method=list&dir=";

        // 对目录路径进行 URL 编码
        String encodePath = URLEncoder.encode(path, "UTF-8");

        // URLEncoder applies form encoding, slashes included: "/apps/cam 1" becomes
        // "%2Fapps%2Fcam+1".
        url += (encodePath + "&order=time&start=0&limit=1000&web=web&folder=0&access_token=");
        // order=time, desc=1, start=0 and limit=1000 ask for at most 1000 entries from the start
        // of the folder, newest first.
        url = url + this.accessToken + "&desc=1";

		// 在后台线程中发出请求
		CommonUtils.singleThreadExecutor.execute(new CloudFileThumbnailTask(CloudFileActivity.this, url, 1));

    }

    @Override
    public final void onCreate(
    Bundle      savedInstanceState) {

        super.onCreate(savedInstanceState);

		// Must run before any findViewById below, or those lookups return null.
		this.setContentView(R.layout.activity_cloud_file);

        setFullScreenMode(true);

        // Picasso 单例尚未创建时，手动创建并设置
        // Picasso.get() throws when there is no singleton and Picasso's own provider did not
        // record a context; the singleton is then built on the application context, so the
        // Picasso instance does not keep this activity alive.
        try {
            Picasso.get();
        } catch (IllegalStateException noSingleton) {
            Picasso.setSingletonInstance(new Picasso.Builder(this.getApplicationContext()).build());
        }

        // ---------------------------------------------------------------------
        this.backLayout = (LinearLayout) this.findViewById(R.id.llBack2);
        // The secondary back row and the preview image both start hidden.
        this.backLayout.setVisibility(View.GONE);

        // 返回按钮
        this.backIcon = (ImageView) this.findViewById(R.id.ivBack2);
        this.backText = (TextView) this.findViewById(R.id.tvBack2);

        this.backIcon.setOnClickListener(new CloudFileClickListener(this, 3));
        this.backText.setOnClickListener(new CloudFileClickListener(this, 4));


        // 下载按钮处理
        ImageView ivDskDownload = (ImageView) findViewById(R.id.ivDownload);
        ivDskDownload.setOnClickListener(new CloudFileClickListener(this, 5));

        this.showImageView = (ImageView) this.findViewById(R.id.ivShowImage);
        this.showImageView.setVisibility(View.GONE);
        // 响应图像手势
        this.showImageView.setOnTouchListener(this.touchListener);

        // 标题栏的返回文字和图标
        TextView tvBack = (TextView) this.findViewById(R.id.tvBack);
        ImageView ivBack = (ImageView) this.findViewById(R.id.ivBack);

        // ---------------------------------------------------------------------
        this.partLayout = (LinearLayout) this.findViewById(R.id.ll_part_001);

        // 下拉框
        this.yearSpinner = (Spinner) this.findViewById(R.id.spinnerYear);
        this.monthSpinner = (Spinner) this.findViewById(R.id.spinnerMonth);
        this.daySpinner = (Spinner) this.findViewById(R.id.spinnerDay);
        this.hourSpinner = (Spinner) this.findViewById(R.id.spinnerHour);
        this.queryButton = (Button) this.findViewById(R.id.btnQuery);

		this.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// If the preference is missing, the token is empty, and that empty value is still put into
		// every request URL.
		this.accessToken = prefs.getString(getString(R.string.baidu_net_disk_access_token), "");

        this.queryButton.setOnClickListener(new CloudFileClickListener(this, 6));

        // Taken once per onCreate, so a recreated activity starts from the date and hour at that
        // moment.
        Calendar date = Calendar.getInstance();
        this.yearValue = date.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives 1 for January through 12 for December.
        this.monthValue = date.get(Calendar.MONTH) + 1;
        this.dayValue = date.get(Calendar.DATE);
        // HOUR_OF_DAY is the 24-hour field, 0–23.
        this.hourValue = date.get(Calendar.HOUR_OF_DAY);

        // 最近 10 年
            for (int i = 0; i < 10; i++)
                this.yearItems[i] = (this.yearValue - i) + "年";
        for (int i = 0; i < this.yearItems.length; i++) {
                if (this.yearItems[i] == null)
                    this.yearItems[i] = "未设置";
        }

        // Items run from the current year at index 0 back nine years, each as the number followed
        // by 年, so the spinner opens on the current year.
        this.yearAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, yearItems);
        // 设置样式
        this.yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // 加载适配器
        this.yearSpinner.setAdapter(yearAdapter);

        // Each spinner gets its own DateSpinnerListener, told apart by the index 0 to 3 in year,
        // month, day, hour order; only the year spinner receives an adapter here.
        this.yearSpinner.setOnItemSelectedListener(new DateSpinnerListener(this, 0));

        // 月份
        this.monthSpinner.setOnItemSelectedListener(new DateSpinnerListener(this, 1));

        // 日
        this.daySpinner.setOnItemSelectedListener(new DateSpinnerListener(this, 2));

        // 小时
        this.hourSpinner.setOnItemSelectedListener((new DateSpinnerListener(this, 3)));

        // ---------------------------------------------------------------------------------------
        tvBack.setOnClickListener(new CloudFileClickListener(this, 7));
        ivBack.setOnClickListener(new CloudFileClickListener(this, 0));

        fileListView = (ListView) this.findViewById(R.id.listViewFileList);
        // 点击文件
        fileListView.setOnItemClickListener(new ItemClickHandler(1, this));

        Button button = (Button) this.findViewById(R.id.btnUp);
        button.setOnClickListener(new CloudFileClickListener(this, 1));

        this.progressText = (TextView) this.findViewById(R.id.tvProgress);
        // ---------------------------------------------------------------------
        this.aiDetectButton = (Button) this.findViewById(R.id.btnAIDetect);
        this.aiDetectButton.setOnClickListener(new CloudFileClickListener(this, 2));

    }


    /**
     * 拦截返回键，提示用户使用左上角的后退按钮
     */
    @Override
    public final boolean onKeyDown(
    int     keyCode,
    KeyEvent    event) {

        // Back is consumed with a toast and returns true, so the key never finishes the activity;
        // all other keys go to the superclass.
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK: {

                String message = "请点击左上角后退按钮返回！";
                CommonUtils.showToast(this, message);
                return true;

            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Built with this activity when the object is constructed; onCreate attaches it to
     * showImageView.
     */
    public final SwipeTouchListener touchListener = new SwipeTouchListener(this, 1);

}
