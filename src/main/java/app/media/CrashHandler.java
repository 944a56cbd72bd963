package app.media;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.lorneno.remotecamera.R;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.io.entity.EntityUtils;

/**
 * The process-wide uncaught exception handler (installed by MainApplication). It writes the crash,
 * with the device and app version, to a file in the log folder, uploads that file to
 * R.string.upload_exception_file_url while the server is known to answer, and then hands the
 * exception on to the handler it replaced.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final CrashHandler instance = new CrashHandler();

    /**
     * Whether the back end answers: cleared by the callbacks when a request to it fails and set
     * again when a reply arrives. A crash file is uploaded only while it is set.
     */
    public static boolean enabled = true;

    public Context context;
    public Thread.UncaughtExceptionHandler defaultHandler;
    public String logDir;

    /** The log folder, created if missing, with a trailing separator: files/log/ of the app. */
    public static String getLogDir(Context context) {
        File dir = new File(context.getFilesDir(), "log");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            final File crashFile = writeCrashFile(thread, ex);
            if (enabled) {
                // Uploaded from a thread of its own, since the crashing thread may be the UI
                // thread; the process waits for it a limited time only.
                Thread upload = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        upload(crashFile);
                    }
                });
                upload.start();
                upload.join(10000);
            }
        } catch (Exception e) {
            Log.e("CrashHandler", "crash report failed", e);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    public final File writeCrashFile(Thread thread, Throwable ex) throws Exception {
        String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
        StringWriter stackTrace = new StringWriter();
        ex.printStackTrace(new PrintWriter(stackTrace));
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        File crashFile = new File(logDir + "crash-" + time + ".log");
        FileWriter writer = new FileWriter(crashFile);
        try {
            writer.write("time=" + time + "\n");
            writer.write("versionName=" + versionName + "\n");
            writer.write("brand=" + Build.BRAND + "\n");
            writer.write("model=" + Build.MODEL + "\n");
            writer.write("release=" + Build.VERSION.RELEASE + "\n");
            writer.write("sdk=" + Build.VERSION.SDK_INT + "\n");
            writer.write("thread=" + thread.getName() + "\n\n");
            writer.write(stackTrace.toString());
        } finally {
            writer.close();
        }
        return crashFile;
    }

    /** Posts the crash file as the multipart part "file". */
    public final void upload(File crashFile) {
        String url = context.getString(R.string.upload_exception_file_url);
        try (CloseableHttpClient client = HttpClients.createDefault()) {
            HttpPost request = new HttpPost(url);
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.addBinaryBody("file", crashFile, ContentType.APPLICATION_OCTET_STREAM, crashFile.getName());
            request.setEntity(builder.build());
            EntityUtils.toString(client.execute(request).getEntity(), "UTF-8");
        } catch (Exception e) {
            Log.e("CrashHandler", "upload of " + crashFile.getName() + " failed", e);
        }
    }
}
