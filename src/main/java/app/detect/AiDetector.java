/*
 * Bundles three separate roles in one class, and the constructor picks which one by filling the
 * untyped fields differently: screen-capture setup, image detection for a cloud-file screen, or
 * storing MQTT account details after an HTTP call. For detection, analyzeImage scales a bitmap to
 * 640x640 and runs a PyTorch Module on it. When there is a prediction, it passes a copy to
 * saveImage, which may stamp a timestamp and logo, writes a JPEG and records the path and folder
 * in a DetectResult. onResponse and onError are the HttpCallback side and either store or log the
 * account fields. The instance methods cast the fields to the types one particular constructor put
 * there.
 */
package app.detect;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.ImageReader;
import android.media.projection.MediaProjectionManager;
import android.util.Log;
import android.view.WindowManager;

import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.netdisk.CloudFileActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.pytorch.IValue;
import org.pytorch.Module;
import org.pytorch.Tensor;
import org.pytorch.torchvision.TensorImageUtils;

import http.HttpCallback;
import logging.Logger2;
import detection.DetectionResult;
import result.DetectResult;
import app.callbacks2.CallSocketListener;

public final class AiDetector implements HttpCallback {
    /**
     * Holds a SoftReference to the application context, the DetectResult that receives the saved
     * path and folder name, or the MainActivity used for logging and preferences.
     */
    public final Object owner;
    /**
     * Holds the Context used for detection, or the MQTT client id.
     */
    public Object context;
    /**
     * Holds the MediaProjection, the PyTorch Module that analyzeImage runs, or the MQTT password;
     * analyzeImage does nothing while it is null, as the cloud-file constructor leaves it.
     */
    public Object module;
    /**
     * Holds the watermark Paint for saveImage, the socket listener, or the MQTT username;
     * saveImage skips the watermark while it is null.
     */
    public Object paint;
    /**
     * Holds the log tag, the screen-sized ImageReader, or the MQTT room.
     */
    public final Object tag;

    public AiDetector(Context context, int resultCode, Intent data, CallSocketListener listener) {
        this.paint = listener;

        // Only the application context is kept, behind a SoftReference, so this object holds no
        // activity.
        this.owner = new SoftReference(context.getApplicationContext());
        MediaProjectionManager projectionManager = (MediaProjectionManager) ((Context) ((SoftReference) this.owner).get()).getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        this.module = projectionManager.getMediaProjection(resultCode, data);
        // Creates one RGBA_8888 reader sized to the full physical screen, holding a single image
        // at a time.
        this.tag = ImageReader.newInstance(Resources.getSystem().getDisplayMetrics().widthPixels, Resources.getSystem().getDisplayMetrics().heightPixels, PixelFormat.RGBA_8888, 1);
    }

    public AiDetector(CloudFileActivity activity, DetectResult result) {
        // Used as the log tag by analyzeImage and saveImage.
        this.tag = "AIDetectUtils";
        this.module = null;
        this.context = activity;
        this.owner = result;
    }

    /**
     * Keeps the MQTT account values until onResponse stores them after the server answers success.
     */
    public AiDetector(MainActivity activity, String room, String username, String password, String clientId) {
        this.owner = activity;
        this.tag = room;
        this.paint = username;
        this.module = password;
        this.context = clientId;
    }

    /**
     * Drops one trailing slash before taking the last path segment, so "/a/rec/" and "/a/rec" both
     * give "rec".
     */
    public static String getFileName(String path) {
        String trimmed = path;
        if (path.endsWith("/")) {
            trimmed = path.substring(0, path.length() - 1);
        }
        return new File(trimmed).getName();
    }

    // Copies an asset into the app's files directory once and returns the copy's path
    public static String copyAssetToFiles(Context context, String assetName) throws IOException {
        File file = new File(context.getFilesDir(), assetName);
        // An existing non-empty copy is reused, so the asset is copied only on first use; an empty
        // file is written over.
        if (file.exists() && file.length() > 0L) {
            return file.getAbsolutePath();
        }
        // try-with-resources closes both streams even when a read or write throws, and the
        // IOException reaches the caller.
        try (InputStream input = context.getAssets().open(assetName);
             OutputStream output = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            output.flush();
            return file.getAbsolutePath();
        }
    }

    /**
     * Returns true only when the model gave at least one prediction and the image was saved. A
     * null module, a null tensor or any exception, including a failed save, returns false.
     */
    public final boolean analyzeImage(Bitmap bitmap, File localDir, String imagePath) {
        if (this.module != null) {
            String tag = (String) this.tag;
            Log.i(tag, "analyzeImage(image,rotationDegrees)开始分析图片...");
            try {
                // The model input is always 640x640, so images of another aspect ratio are
                // stretched rather than padded.
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 640, 640, true);
                Tensor tensor = TensorImageUtils.bitmapToFloat32Tensor(scaled, com.bumptech.glide.AppUtils.normMeanRgb, com.bumptech.glide.AppUtils.normStdRgb);
                if (tensor != null) {
                    Module model = (Module) this.module;
                    if (model != null) {
                        float[] outputs = model.forward(IValue.from(tensor)).toTuple()[0].toTensor().getDataAsFloatArray();
                        // Factors from the 640x640 model input back to the image size
                        float scaleX = bitmap.getWidth() / 640f;
                        float scaleY = bitmap.getHeight() / 640f;
                        WindowManager windowManager = (WindowManager) ((Context) this.context).getSystemService(Context.WINDOW_SERVICE);
                        // The last two factors relate the image to the default display size; for a
                        // 1280x720 image, scaleX and scaleY are 2.0 and 1.125.
                        ArrayList predictions = com.bumptech.glide.AppUtils.outputsToNmsPredictions(outputs, scaleX, scaleY,
                                (float) windowManager.getDefaultDisplay().getWidth() / bitmap.getWidth(),
                                (float) windowManager.getDefaultDisplay().getHeight() / bitmap.getHeight());
                        Log.i(tag, "图片分析完成!");
                        Bitmap copy = Bitmap.createBitmap(bitmap);
                        if (predictions.size() > 0) {
                            String label = "";
                            // The label ends as the one for the last prediction in the list. A
                            // class index outside 0 to 3 keeps an earlier prediction's label, or
                            // leaves it empty if none matched.
                            for (int i = 0; i < predictions.size(); i++) {
                                switch (((DetectionResult) predictions.get(i)).classIndex) {
                                    case 0:
                                        label = "人";
                                        break;
                                    case 1:
                                        label = "鸟";
                                        break;
                                    case 2:
                                        label = "猫";
                                        break;
                                    case 3:
                                        label = "狗";
                                        break;
                                }
                            }
                            String path = localDir.getPath();
                            // parent is everything before the last occurrence of the directory's
                            // own name; for "/a/rec" that is "/a/".
                            String parent = path.substring(0, path.lastIndexOf(getFileName(path)));
                            // The folder sits beside localDir. For "/a/rec" with a cat match it is
                            // "/a/rec_有猫出现".
                            File folder = new File((parent.endsWith("/") ? parent.substring(0, parent.length() - 1) : parent)
                                    + "/" + getFileName(localDir.getPath()) + "_有" + label + "出现");
                            if (!folder.exists()) {
                                folder.mkdirs();
                            }
                            // If saving throws, the catch below returns false before the result
                            // name is set or the source is deleted.
                            saveImage(copy, folder, imagePath);
                            ((DetectResult) this.owner).name = folder.getName();
                            // The source image is removed only after its copy has been written
                            // into the folder.
                            File source = new File(imagePath);
                            if (source.exists()) {
                                source.delete();
                            }
                            return true;
                        }
                        // Without predictions, nothing is saved and the source image is deleted as
                        // well.
                        File source = new File(imagePath);
                        if (source.exists()) {
                            source.delete();
                        }
                        if (scaled != null) {
                            scaled.recycle();
                        }
                        return false;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.i(tag, ex.getMessage());
            }
        }
        return false;
    }

    /**
     * Writes a JPEG at quality 50 into dir, named after imagePath's last segment. Images at least
     * 720 pixels wide get a watermark only when the paint field holds a Paint; narrower images, or
     * a null paint, are written unchanged.
     */
    public final void saveImage(Bitmap bitmap, File dir, String imagePath) throws IOException {
        Bitmap watermarked = bitmap;
        String tag = (String) this.tag;
        Log.i(tag, "saveImage()开始保存图片...");
        Object paintValue = this.paint;
        Paint paint;
        Bitmap logo;
        // The watermark is drawn onto the passed bitmap itself, so watermarked points at the same
        // pixels.
        if (bitmap.getWidth() >= 720 && (paint = (Paint) paintValue) != null) {
            String logoName = ((Context) this.context).getString(R.string.path_logo_file);
            logo = BitmapFactory.decodeFile(copyAssetToFiles(((Context) this.context).getApplicationContext(), logoName)).copy(Bitmap.Config.ARGB_8888, true);
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
            Canvas canvas = new Canvas(bitmap);
            paint.setTextSize(32.0f);
            Typeface typeface = Typeface.create("宋体", Typeface.NORMAL);
            Rect bounds = new Rect();
            paint.getTextBounds(time, 0, time.length(), bounds);
            int textWidth = bounds.width();
            int textHeight = bounds.height();
            // Centres the timestamp horizontally; for a 1280-pixel-wide image and text 300 pixels
            // wide, it starts at x 490.
            int textX = (bitmap.getWidth() - textWidth) / 2;
            int textY = bitmap.getHeight() - textHeight;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.GRAY);
            int left = (bitmap.getWidth() - textWidth) / 2;
            // The gray box starts 16 pixels above the text's nominal top, and the baseline at
            // textY + 8 puts the text inside it. For a 720-pixel-high image with 24-pixel-high
            // text, the box spans y 680 to 704 and the baseline is at 704.
            int top = bitmap.getHeight() - textHeight - 16;
            canvas.drawRect(new Rect(left, top, textWidth + left, textHeight + top), paint);
            paint.setAntiAlias(true);
            paint.setTypeface(typeface);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(time, textX, textY + 8, paint);
            // Draws the logo at x 20, with its top 24 pixels above textY.
            canvas.drawBitmap(logo, 20.0f, textY - 24, null);
            // Resetting clears size, colour, typeface and alignment, so the shared Paint starts
            // from defaults on the next call.
            paint.reset();
        } else {
            logo = null;
            watermarked = null;
        }
        ((DetectResult) this.owner).path = dir + "/" + getFileName(imagePath);
        File output = new File(dir, getFileName(imagePath));
        // The stream is closed when writing throws, and the failure reaches the caller, which keeps
        // the source image.
        try (FileOutputStream stream = new FileOutputStream(output)) {
            // Repeats the watermark test, so the drawn-on bitmap is written on that branch and the
            // untouched one otherwise.
            if (bitmap.getWidth() >= 720 && paintValue != null) {
                if (watermarked != null) {
                    watermarked.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                }
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            }
            stream.flush();
            stream.close();
            Log.i(tag, "saveImage()保存图片完成...");
            // Only the watermark branch recycles, freeing the drawn-on bitmap and the logo; the
            // caller must not use the passed bitmap after that.
            if (bitmap.getWidth() >= 720 && paintValue != null) {
                if (watermarked != null) {
                    watermarked.recycle();
                }
                if (logo != null) {
                    logo.recycle();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(tag, ex.getMessage());
            throw ex;
        }
    }

    @Override
    public final void onError(Exception error) {
        // Expects the MQTT constructor's layout, where owner is the MainActivity.
        MainActivity activity = (MainActivity) this.owner;
        String message = error.getMessage();
        Logger2.logException("MainActivity", message, error, activity);
    }

    @Override
    public final void onResponse(String response) throws JSONException {
        // getString throws JSONException when a key is missing, and that exception propagates to
        // the HTTP caller.
        JSONObject json = new JSONObject(response);
        String code = json.getString("code");
        // Any code other than success or failed is ignored.
        if (code.equals("success")) {
            MainActivity activity = (MainActivity) this.owner;
            Logger2.logInfo("MainActivity", "save mqtt account info success!");
            // Each value is applied separately under its resource-named key: room from tag,
            // username from paint, password from module and client id from context.
            activity.preferencesEditor.putString(activity.getString(R.string.uni_room), (String) this.tag).apply();
            activity.preferencesEditor.putString(activity.getString(R.string.key_username), (String) this.paint).apply();
            activity.preferencesEditor.putString(activity.getString(R.string.key_password), (String) this.module).apply();
            activity.preferencesEditor.putString(activity.getString(R.string.key_client_id), (String) this.context).apply();
        } else if (code.equals("failed")) {
            String info = json.getString("info");
            MainActivity activity = (MainActivity) this.owner;
            String message = "save mqtt account info failed! error info : " + info;
            Logger2.logError("MainActivity", message, activity);
        }
    }
}
