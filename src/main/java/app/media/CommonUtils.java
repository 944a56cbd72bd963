/*
 * Static helpers shared across the app: two single-thread executors, zero-padding and current date
 * or time strings, toast and UI-thread messages, random client ids, parsing of an ICE server JSON
 * into WebRTC server objects, dotted version comparison and building of a dated recording file
 * path. It also finds a storage root with a fallback string resource, checks for a running service
 * by class name, and sets a dialog field or an EditText hint through reflection and view tags. The
 * methods share no state apart from the executors.
 */
package app.media;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.pay.PayHistoryActivity;

import app.remotecamera.net.TaskRunnable;
import util.AppPrefUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.PeerConnection;

public abstract class CommonUtils {

    // 公共单线程线程池
    public static final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    // 定义串行执行任务的线程池
    public static final ExecutorService serialExecutor = Executors.newSingleThreadExecutor();

    public static String padTwoDigits(String value) {
        // Only a one-character value is padded: "5" becomes "05", while "12" and "" come back
        // unchanged.
        return value.length() == 1 ? "0" + value : value;
    }

    public static String padDateUnit(String time) {
        // Units are tested in the order 日, 月, 时 and the first match wins, so "3月" becomes "03月";
        // text with none of the three units yields "".
        if (time.contains("日")) {
            return padTwoDigits(time.replace("日", "")) + "日";
        } else if (time.contains("月")) {
            return padTwoDigits(time.replace("月", "")) + "月";
        } else if (time.contains("时")) {
            return padTwoDigits(time.replace("时", "")) + "时";
        }
        return "";
    }

    /**
     * 显示 Toast 消息
     */
    public static void showToast(Context context, String message) {
        // Built with empty text and then given the message, using the application context so the
        // toast does not hold the caller.
        Toast toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_LONG);
        toast.setText(message);
        toast.show();
    }

    public static void showMessageOnUiThread(Activity activity, String string) {
        activity.runOnUiThread(new TaskRunnable(activity, string, 13));
    }

    /**
     * Unknown statuses, null included, give null.
     */
    public static String getPayStatusText(PayHistoryActivity context, String payStatus) {
        HashMap<String, String> map = new HashMap<>();
        map.put("success", context.getString(R.string.success));
        map.put("unpaid", context.getString(R.string.unpaid));
        map.put("failed", context.getString(R.string.failed));
        return map.get(payStatus);
    }

    /** 获取客户端唯一编号 */
    public static String generateClientId() {
        String sourceID = "abdefghjmnqrtyABDEFGHIJLMNQRTY23456789";
        // The id is the prefix and ten characters drawn with repeats from sourceID, joined by
        // AppPrefUtils.concat.
        return AppPrefUtils.concat("client", CommonUtils.randomString(10, sourceID));
    }

    /**
     * Keeps only servers matching type: "turn" gives "turn:" URLs with username and credential,
     * "stun" gives "stun:" URLs without them, and any other type gives an empty list. Example:
     * urls ["stun:a", "turn:b"] with "turn" yields one server for turn:b.
     */
    public static ArrayList parseIceServers(String iceServerModuleString, String type) {
        ArrayList list = new ArrayList();
        try {
            JSONObject root = new JSONObject(iceServerModuleString);
            JSONArray iceServers = root.getJSONArray("iceServers");
            for (int i = 0; i < iceServers.length(); i++) {
                JSONObject server = iceServers.getJSONObject(i);
                JSONArray urls = server.getJSONArray("urls");

                // A missing username or credential becomes an empty string rather than an error.
                String username = "";
                if (server.has("username")) {
                    username = server.getString("username");
                }

                String credential = "";
                if (server.has("credential")) {
                    credential = server.getString("credential");
                }

                for (int j = 0; j < urls.length(); j++) {
                    String url = urls.getString(j);
                    if (type.equals("turn")) {
                        if (url.startsWith("turn:")) {
                            PeerConnection.IceServer iceServer = PeerConnection.IceServer.builder(url).setUsername(username).setPassword(credential).createIceServer();
                            list.add(iceServer);
                        }
                    } else if (type.equals("stun")) {
                        if (url.startsWith("stun:")) {
                            PeerConnection.IceServer iceServer = PeerConnection.IceServer.builder(url).createIceServer();
                            list.add(iceServer);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static String randomString(int length, String baseChars) {
        Random random = new Random();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // Each character is picked independently from baseChars; an empty baseChars makes
            // nextInt throw IllegalArgumentException.
            int randomNumber = random.nextInt(baseChars.length());
            buffer.append(baseChars.charAt(randomNumber));
        }
        return buffer.toString();
    }

    public static String resolutionQualityLabel(String resolution) {
        // Matches the exact text with spaces around the x; any other resolution gives "".
        switch (resolution) {
            case "1920 x 1080":
                return "超清";
            case "1280 x 720":
                return "高清";
            case "640 x 480":
            case "320 x 240":
            case "480 x 360":
            case "160 x 120":
                return "标清";
            case "3840 x 2160":
                return "4K超高清";
        }
        return "";
    }

    /** Compares dotted versions part by part as numbers: 1.10 is newer than 1.9, 1.0.1 newer than 1.0. */
    public static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Missing parts count as 0, so "2" equals "2.0"; a non-numeric part throws
            // NumberFormatException. The sign of the result is the sign of the first differing
            // part.
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    public static String formatDate(String dateString) {
        // dateString 应为 "yyyy-MM-dd" 格式
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        // 解析字符串到 Date 对象
        Date date = null;
        try {
            // SimpleDateFormat is lenient by default, so an unpadded month or day is accepted and
            // comes back zero-padded in the output.
            date = inputFormat.parse(dateString);
        } catch (ParseException e) {
            // 如果输入的字符串格式不正确，原样返回
            e.printStackTrace();
            return dateString;
        }
        // 将 Date 对象转换为 "yyyy-MM-dd" 格式的字符串
        return inputFormat.format(date);
    }

    /**
     * Recurses with level + 1 into subdirectories and records each file as its immediate parent's
     * name plus its own name, not the full path.
     */
    public static void listFilesRecursive(File dir, ArrayList list, int level) {
        for (File item : dir.listFiles()) {
            if (item.isDirectory()) {
                listFilesRecursive(item, list, level + 1);
            } else if (level >= 0) {
                list.add(dir.getName() + "/" + item.getName());
            }
        }
    }

    /**
     * Every field is read from the same Calendar, now.payload, so the file name and the date folder always
     * agree.
     */
    public static String createRecordingPath(String basePath) {
        CallbackDispatcher now = new CallbackDispatcher(25);
        StringBuilder saveFileName = new StringBuilder();
        String Y = String.valueOf(((Calendar) now.payload).get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, hence the + 1; each field is then padded to two digits.
        String M = String.valueOf(((Calendar) now.payload).get(Calendar.MONTH) + 1);
        M = M.length() == 1 ? "0" + M : M;
        String D = String.valueOf(((Calendar) now.payload).get(Calendar.DAY_OF_MONTH));
        D = D.length() == 1 ? "0" + D : D;
        String H = String.valueOf(((Calendar) now.payload).get(Calendar.HOUR_OF_DAY));
        H = H.length() == 1 ? "0" + H : H;
        String mm = String.valueOf(((Calendar) now.payload).get(Calendar.MINUTE));
        mm = mm.length() == 1 ? "0" + mm : mm;
        String SS = String.valueOf(((Calendar) now.payload).get(Calendar.SECOND));
        SS = SS.length() == 1 ? "0" + SS : SS;
        // 20231218_124127.mp4
        saveFileName.append(Y + M + D + "_" + H + mm + SS).append(".mp4");
        basePath = AppPrefUtils.appendPath(basePath, "/");
        // 根目录
        File file = new File(basePath);
        if (!file.exists()) {
            // mkdir creates only the last directory, so the parent of basePath must already exist.
            file.mkdir();
        }
        // 录像目录
        String year = String.valueOf(((Calendar) now.payload).get(Calendar.YEAR));
        String month = String.valueOf(((Calendar) now.payload).get(Calendar.MONTH) + 1);
        month = month.length() == 1 ? "0" + month : month;
        String day = String.valueOf(((Calendar) now.payload).get(Calendar.DAY_OF_MONTH));
        String formattedDate = AppPrefUtils.concatDate(
                year,
                month,
                day.length() == 1 ? "0" + day : day
        );
        // The date folder sits directly under basePath and, like the root, is created with a
        // single mkdir.
        File dateRootPath = new File(AppPrefUtils.appendPath(basePath, formattedDate));
        if (!dateRootPath.exists()) {
            dateRootPath.mkdir();
        }

        basePath = AppPrefUtils.joinPath(basePath, formattedDate);
        // The result is basePath, then the date folder, then the separator and the timestamped
        // .mp4 name.
        basePath = AppPrefUtils.joinWithSeparator(basePath, File.separator, saveFileName.toString());

        return basePath;
    }

    public static int currentHour() {
        //获取当前时间，Date类型
        Date date = new Date();
        //创建一个SimpleDateFormat，并指定字符串模板
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH");
        //使用dateFormat把当前时间格式化成字符串并输出
        String formatStr = dateFormat.format(date);
        // The "HH" pattern gives 0 to 23 in the default time zone; currentMinute below gives 0 to
        // 59 the same way.
        return Integer.parseInt(formatStr);
    }

    public static String currentHourMinute() {
        //  14时52分
        //获取当前时间，Date类型
        Date date = new Date();
        //创建一个SimpleDateFormat，并指定字符串模板
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH时mm分");
        //使用dateFormat把当前时间格式化成字符串并输出
        String timeStr = dateFormat.format(date);
        return timeStr;
    }

    public static int currentMinute() {
        //获取当前时间，Date类型
        Date date = new Date();
        //创建一个SimpleDateFormat，并指定字符串模板
        SimpleDateFormat dateFormat = new SimpleDateFormat("mm");
        //使用dateFormat把当前时间格式化成字符串并输出
        String formatStr = dateFormat.format(date);
        return Integer.parseInt(formatStr);
    }

    /** 获取SD存储卡根目录路径 */
    public static String getStorageRootPath(Context context) {
        // Any exception, including a volume with no directory, and a null or empty path all end in
        // the default_root_media_dir string.
        String rootPath = null;
        int sdkVersion = Build.VERSION.SDK_INT;
        try {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();
            // The loop stops at the first non-removable volume, so that volume's path wins; if all
            // are removable, the last one is used.
            if (sdkVersion >= Build.VERSION_CODES.R) {
                // SDK 30
                for (int i = 0; i < storageVolumes.size(); i++) {
                    StorageVolume storageVolume = storageVolumes.get(i);
                    rootPath = storageVolume.getDirectory().getAbsolutePath();
                    if (!storageVolume.isRemovable()) {
                        break;
                    }
                }
            } else {
                // SDK 29
                Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
                Method getPath = storageVolumeClazz.getDeclaredMethod("getPath");
                Method isRemovable = storageVolumeClazz.getDeclaredMethod("isRemovable");
                getPath.setAccessible(true);
                isRemovable.setAccessible(true);
                String[] mPaths = new String[storageVolumes.size()];
                for (int i = 0; i < storageVolumes.size(); i++) {
                    StorageVolume storageVolume = storageVolumes.get(i);
                    String mPath = (String) getPath.invoke(storageVolume);
                    Boolean isRemoveble = (Boolean) isRemovable.invoke(storageVolume);
                    rootPath = mPath;
                    mPaths[i] = mPath;
                    if (!isRemoveble) {
                        Log.d("tag2", "mPath is === " + mPath + "isRemoveble == " + isRemoveble);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("getRootSDDirectory", "e == " + e.getMessage());
            rootPath = null;
        }
        if (rootPath == null) {
            rootPath = context.getString(R.string.default_root_media_dir);
        }
        if (rootPath.equals("")) {
            rootPath = context.getString(R.string.default_root_media_dir);
        }
        return rootPath;
    }

    /** 返回当前线程的名称和 id */
    public static String currentThreadInfo() {
        // Gives the thread name and id in the form "@[name=..., id=...]".
        return "@[name=" + Thread.currentThread().getName() + ", id=" + Thread.currentThread().getId() + "]";
    }

    public static String currentDate() {
        //获取当前时间，Date类型
        Date date = new Date();
        //创建一个SimpleDateFormat，并指定字符串模板
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        //使用dateFormat把当前时间格式化成字符串并输出
        String timeStr = dateFormat.format(date);
        return timeStr;
    }

    /**
     * Looks for a running service whose class name matches the fixed string; a null
     * ActivityManager gives false.
     */
    public static boolean isPahoServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.lorneno.remotecamera.mqtt.PahoMqttService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void setDialogShowing(DialogInterface dialog, boolean showing) {
        // Sets the mShowing field declared two superclasses above the dialog's class; reflection
        // errors are printed and otherwise ignored.
        Class superclass = dialog.getClass().getSuperclass().getSuperclass();
        try {
            Field mShowing = superclass.getDeclaredField("mShowing");
            mShowing.setAccessible(true);
            mShowing.set(dialog, showing);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /** 当获取焦点时隐藏Hint，当失去焦点时显示Hint */
    public static void toggleHintText(View view, boolean hasFocus) {
        // The hint is kept in the view's tag while focused, so focus must be gained before it is
        // lost, or getTag() is null on the first blur.
        EditText editText = ((EditText) view);
        if (!hasFocus) {
            // 失去焦点 显示Hint 隐藏光标
            editText.setHint(editText.getTag().toString());
        } else {
            // 获取焦点，隐藏Hint 显示光标
            editText.setTag(editText.getHint().toString());
            editText.setHint("");
        }
    }

}
