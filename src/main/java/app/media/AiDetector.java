/*
 * Receives WebRTC video frames as a VideoSink and, on intervals taken from the media settings,
 * either saves periodic snapshots or converts frames for motion checks and object detection with a
 * PyTorch Lite model. onFrame is the entry point. In snapshot-only mode it reads the frame back
 * through a GL framebuffer and hands it straight to saveImage. Otherwise processFrame converts the
 * frame on the CPU, stores latestFrame and latestBitmap, and posts a task to the motion thread.
 * analyzeImage runs the model on a bitmap, reports the chosen class to the room, raises SMS or
 * local alarms, and saves a timestamped JPEG whose remote path is passed to the file thread. The
 * frame callback and the tasks posted to the three handler threads read and write shared fields
 * such as latestBitmap, the differencing Mats, result and the alarm timestamps.
 */
package app.media;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.YuvImage;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;

import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.aipytorch.ResultView;
import com.lorneno.remotecamera.util.BaseMedia;

import app.detect.AiAlarmDialog;
import app.netdisk.BaiduNetdiskUploader;
import detection.DetectionResult;
import util.AppPrefUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import org.pytorch.IValue;
import org.pytorch.LiteModuleLoader;
import org.pytorch.Module;
import org.pytorch.Tensor;
import org.pytorch.torchvision.TensorImageUtils;
import org.webrtc.GlRectDrawer;
import org.webrtc.GlTextureFrameBuffer;
import org.webrtc.GlUtil;
import org.webrtc.VideoFrame;
import org.webrtc.VideoFrameDrawer;
import org.webrtc.VideoSink;

public final class AiDetector implements VideoSink {
    static {
        // OpenCV 本地库 (org.openpnp), 字段初始化的 new Mat() 之前加载
        nu.pattern.OpenCV.loadLocally();
    }

    /**
     * Loaded once in the constructor; analyzeImage does nothing while it is null.
     */
    public Module module;
    public final BaseMedia media;
    /**
     * Detections from the latest analyzeImage call; the field is reassigned on each call and
     * posted to the UI thread when non-empty.
     */
    public ArrayList<DetectionResult> result;

    public VideoFrameDrawer frameDrawer;
    public GlRectDrawer rectDrawer;
    public GlTextureFrameBuffer textureBuffer;

    /**
     * Three single-thread loopers are started in the constructor: processFrame posts motion work,
     * requestAnalysis posts analysis tasks, and saveImage posts saved JPEGs.
     */
    public HandlerThread aiThread;
    public Handler aiHandler;
    public HandlerThread motionThread;
    public Handler motionHandler;

    public HandlerThread fileThread;
    public Handler fileHandler;

    public final ReentrantLock lock;
    public ByteBuffer pixelBuffer = null;

    // 上次发送短信通知的时间
    public long lastAlarmTime = 0L;
    public long lastSoundAlarmTime = 0L;
    public long lastVibratorAlarmTime = 0L;
    public long lastAnalysisTime = 0L, lastMotionSnapshotTime = 0L; // 上次 AI 分析 / 上次运动快照的时间

    // 检测结果存储目录
    public final File detectDir;

    public long lastInferenceTime = 0L;

    public BaiduNetdiskUploader uploader;
    public final ResultView resultView;

    public long lastMotionCheckTime = 0L;
    public final Context context;
    public boolean analyzeNextMotion = true;

    public long lastSnapshotTime = 0L;
    /**
     * Written by convertFrameToBitmap and processFrame; requestAnalysis only posts work while it
     * is non-null.
     */
    public Bitmap latestBitmap = null;
    /**
     * Parsed from a string preference, so a non-numeric stored value makes the constructor throw
     * NumberFormatException.
     */
    public final float intervalMinutes;
    /**
     * previousFrame, currentFrame and latestFrame are the oldest, middle and newest frames of the
     * three-frame difference; computeMotionMask shifts them along after each call.
     */
    public Mat previousFrame = new Mat();
    public Mat currentFrame = new Mat();
    public Mat latestFrame = new Mat();

    /**
     * Read once from prefs; it is the empty string when no token is stored.
     */
    public final String accessToken;
    // 防止方法重入
    public Integer busyFlag = 1;

    /**
     * Preferences, drawers and the three handler threads are set up before the result directory is
     * cleared and the model loaded, so a model failure still leaves the threads and drawers in
     * place.
     */
    public AiDetector(BaseMedia media, ResultView resultView, Context context) {
        module = null;
        this.media = media;
        intervalMinutes = Float.parseFloat(media.prefs.getString(media.getString(R.string.key_ai_send_notice_interval_time), media.getString(R.string.default_ai_send_notice_interval_time)));
        this.resultView = resultView;
        this.context = context;
        rectDrawer = new GlRectDrawer();
        frameDrawer = new VideoFrameDrawer();
        textureBuffer = new GlTextureFrameBuffer(GLES20.GL_RGBA);
        this.lock = new ReentrantLock();
        motionThread = new HandlerThread("motion thread");
        motionThread.start();
        motionHandler = new Handler(motionThread.getLooper());
        media.hasAiDetector = true;
        aiThread = new HandlerThread("ai thread");
        aiThread.start();
        aiHandler = new Handler(aiThread.getLooper());
        fileThread = new HandlerThread("file thread");
        fileThread.start();
        fileHandler = new Handler(fileThread.getLooper());
        this.uploader = new BaiduNetdiskUploader();
        this.accessToken = media.prefs.getString(media.getString(R.string.baidu_net_disk_access_token), "");
        media.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        String sdCardPath = CommonUtils.getStorageRootPath(context);
        // 检测结果存储目录
        detectDir = new File(AppPrefUtils.newBuilder(sdCardPath).append(media.getString(R.string.default_save_media_path)).append("detect_result").toString());
        // On the first run the directory is created. Otherwise every subdirectory left by an
        // earlier run has its collected files deleted and is then removed, while plain files
        // directly inside detectDir are kept.
        if (!detectDir.exists()) {
            detectDir.mkdirs();
        } else {
            // 清理上次留下的检测结果子目录
            File[] listFiles = detectDir.listFiles();
            // listFiles returns null when the path cannot be listed, and that becomes a
            // NullPointerException thrown out of the constructor.
            Objects.requireNonNull(listFiles);
            for (File delFile : listFiles) {
                if (delFile.isDirectory()) {
                    ArrayList<String> mAllFiles = null;
                    File target = new File(delFile.getPath());
                    if (target.exists()) {
                        mAllFiles = new ArrayList<>();
                        listFilesRecursive(target, mAllFiles, 0);
                    }
                    if (mAllFiles != null) {
                        for (int i = 0; i < mAllFiles.size(); i++) {
                            // Each collected name is joined to detectDir's path with a slash
                            // before the existence check and delete.
                            File file = new File(detectDir.getPath() + "/" + mAllFiles.get(i));
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                    delFile.delete();
                }
            }
        }

        //<editor-fold desc="加载模型Ptl_File">
        try {
            if (module == null) {
                // A load failure is only logged: module stays null, and analyzeImage then returns
                // early.
                module = LiteModuleLoader.load(BaseMedia.copyAssetToFile(context, media.getString(R.string.ptl_file_coco)));
                // Class names are read one per line, in file order, into the shared classNames
                // array; this runs only when the model load did not throw.
                BufferedReader br = new BufferedReader(new InputStreamReader(media.getAssets().open(media.getString(R.string.classes_file))));

                List<String> classes = new ArrayList<>();
                String line;
                while ((line = br.readLine()) != null) {
                    classes.add(line);
                }
                com.bumptech.glide.AppUtils.classNames = new String[classes.size()];
                classes.toArray(com.bumptech.glide.AppUtils.classNames);
            }
        } catch (Exception e) {
            media.mediaLogger.logError("AiDetect", "loadModule()" + e.getMessage(), context);
        }
        //</editor-fold>
    }

    /**
     * Delegates to CommonUtils, passing the starting depth through unchanged.
     */
    private static void listFilesRecursive(File target, ArrayList<String> files, int depth) {
        CommonUtils.listFilesRecursive(target, files, depth);
    }

    /**
     * 将视频帧通过 GL 帧缓冲读回为 Bitmap，失败时返回 null
     */
    public final Bitmap convertFrameToBitmap(final VideoFrame videoFrame) {
        Bitmap bitmap = null;
        try {
            // The two preScales combine to a scale of (1, -1) about the centre, a vertical flip
            // that offsets glReadPixels returning the bottom row first.
            Matrix flipMatrix = new Matrix();
            flipMatrix.preTranslate(0.5f, 0.5f);
            flipMatrix.preScale(-1f, -1f);
            flipMatrix.preScale(-1f, 1f);
            flipMatrix.preTranslate(-0.5f, -0.5f);

            final int bitmapWidth;
            final int bitmapHeight;
            // In landscape the rotated dimensions are swapped, so a frame that rotates to 720x1280
            // yields a 1280x720 bitmap.
            int orientation = media.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                bitmapWidth = videoFrame.getRotatedHeight();
                bitmapHeight = videoFrame.getRotatedWidth();
            } else {
                bitmapWidth = videoFrame.getRotatedWidth();
                bitmapHeight = videoFrame.getRotatedHeight();
            }
            // The status is checked for whatever framebuffer is bound before textureBuffer is
            // bound. An incomplete one is thrown into the catch, so the method returns null.
            int lastStatus = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
            if (lastStatus != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                throw new RuntimeException("Framebuffer not complete, status=" + lastStatus);
            }
            // The texture behind the framebuffer is resized to the output size before it is
            // attached and cleared to transparent black, and only then is the frame drawn into it.
            textureBuffer.setSize(bitmapWidth, bitmapHeight);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, textureBuffer.getFrameBufferId());
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureBuffer.getTextureId(), 0);
            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            frameDrawer.drawFrame(videoFrame, rectDrawer, flipMatrix, 0, 0, bitmapWidth, bitmapHeight);
            // This buffer holds width*height*4 RGBA bytes; for example, 720x1280 gives 3,686,400.
            // It is reused, and allocated again when a frame needs more.
            if (pixelBuffer == null || pixelBuffer.capacity() < bitmapWidth * bitmapHeight * 4) {
                pixelBuffer = ByteBuffer.allocateDirect(bitmapWidth * bitmapHeight * 4);
            }

            GLES20.glViewport(0, 0, bitmapWidth, bitmapHeight);
            GLES20.glReadPixels(0, 0, bitmapWidth, bitmapHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
            // Binding framebuffer 0 restores the default target after the pixels have been read.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GlUtil.checkNoGLES2Error("EglRenderer.notifyCallbacks");

            // 按视频原始分辨率保存图片
            if (null == latestBitmap || latestBitmap.isRecycled() || latestBitmap.getWidth() != bitmapWidth || latestBitmap.getHeight() != bitmapHeight) {
                // The bitmap is reused across calls and recreated only when it is missing,
                // recycled or a different size. A caller that keeps the returned bitmap sees it
                // overwritten by the next readback.
                latestBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            }
            // copyPixelsFromBuffer reads from the buffer's current position and moves it, so the
            // position is rewound to 0 before the next readback.
            latestBitmap.copyPixelsFromBuffer(pixelBuffer);

            ((Buffer) pixelBuffer).position(0);

            // Both drawers are released after every readback, while the fields keep their
            // references.
            if (frameDrawer != null) {
                frameDrawer.release();
            }

            if (rectDrawer != null) {
                rectDrawer.release();
            }

            BaseMedia.log.info("AiDetectGLE20 getBitmap success");
            // latestBitmap is returned only after the whole readback succeeds; on any exception
            // the error is logged and null is returned.
            bitmap = latestBitmap;
        } catch (Exception e) {
            media.mediaLogger.logError("AiDetect", e.getMessage(), context);
        }
        return bitmap;
    }

    /**
     * A per-day counter is kept as a JSON object in prefs, keyed by CommonUtils.currentDate(). On a
     * new day, the whole object is replaced with only that day's entry set to 1. The call runs
     * when the stored count is 1 to 5 and stores count+1, so it happens at most six times a day;
     * once the count reaches 6, nothing changes. A non-numeric count throws NumberFormatException,
     * and malformed JSON throws JSONException to the caller.
     */
    public final void recordSmsSent() throws JSONException {
        String al_send_sms_count_for_one_day_str = media.prefs.getString(media.getString(R.string.al_send_sms_count_for_one_day), "");
        // An empty string means no count was ever stored: today's count starts at 1 and one SMS is
        // sent.
        if (al_send_sms_count_for_one_day_str.equals("")) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(CommonUtils.currentDate(), 1);
            media.prefsEditor.putString(media.getString(R.string.al_send_sms_count_for_one_day), jsonObject.toString()).apply();
            com.bumptech.glide.AppHelper.sendSms(media.mobileNumber, "SMS_TEMPLATE_CODE", "");
        } else {
            JSONObject jsonObject = new JSONObject(al_send_sms_count_for_one_day_str);
            String countJson = jsonObject.optString(CommonUtils.currentDate());
            if (countJson.equals("")) {
                // 当天还没有记录，清除旧的计数
                media.prefsEditor.remove(media.getString(R.string.al_send_sms_count_for_one_day)).apply();
                JSONObject newjsonObject = new JSONObject();
                newjsonObject.put(CommonUtils.currentDate(), 1);
                media.prefsEditor.putString(media.getString(R.string.al_send_sms_count_for_one_day), newjsonObject.toString()).apply();
                com.bumptech.glide.AppHelper.sendSms(media.mobileNumber, "SMS_TEMPLATE_CODE", "");
            } else {
                int count = Integer.valueOf(countJson);
                if (count <= 5) {
                    jsonObject.put(CommonUtils.currentDate(), count + 1);
                    media.prefsEditor.putString(media.getString(R.string.al_send_sms_count_for_one_day), jsonObject.toString()).apply();
                    com.bumptech.glide.AppHelper.sendSms(media.mobileNumber, "SMS_TEMPLATE_CODE", "");
                }
            }
        }
    }

    /**
     * busyFlag acts as an idle marker: 1 lets a request through and any other value returns at
     * once. The flag is set to 0 before MotionDetectTask with argument 1 is posted to the AI
     * thread. This method sets it back to 1 itself only when there is no bitmap yet, so a later
     * call can try again.
     */
    public final void requestAnalysis() {
        synchronized (busyFlag) {
            if (!busyFlag.equals(1)) {
                return;
            } else {
                // 同步锁锁成功立即标记忙碌状态并执行 AI分析
                busyFlag = 0;

                if (latestBitmap != null) {
                    if (aiHandler != null) {
                        if (aiThread != null) {
                            aiHandler.post(new MotionDetectTask(this, 1));
                        }
                    }
                } else {
                    busyFlag = 1;
                }
            }
        }
    }

    /**
     * 处理视频帧并计算运动遮罩
     *
     * @param videoFrame 输入的视频帧
     */
    public final void processFrame(VideoFrame videoFrame) {
        // 检查 videoFrame 是否为 null
        Mat rgbaFrame = null;
        // The conversion runs inside try/catch, so a failed frame is only logged and leaves
        // rgbaFrame null. The I420 buffer made by toI420 is released in the finally block even if
        // copying throws.
        if (videoFrame != null) {
            try {
                // 获取 videoFrame 的 buffer 对象
                VideoFrame.Buffer buffer = videoFrame.getBuffer();
                // 将 buffer 转换为 I420 格式
                VideoFrame.I420Buffer i420Buffer = buffer.toI420();
                try {
                    int width = i420Buffer.getWidth();
                    int height = i420Buffer.getHeight();
                    // 创建用于存储 YUV 数据的 Mat 对象
                    Mat yuvMat = new Mat(height + height / 2, width, CvType.CV_8UC1);

                    // 获取 Y、U、V 平面的数据
                    byte[] dataY = new byte[width * height];
                    // Each chroma plane is a quarter of the luma size. For 640x480 that is 307200
                    // Y bytes and 76800 bytes each for U and V, so yuvMat holds 720 rows of 640
                    // bytes.
                    byte[] dataU = new byte[width * height / 4];
                    byte[] dataV = new byte[width * height / 4];

                    // Rows are read by stride, so padding at the end of each source row is skipped.
                    ByteBuffer planeY = i420Buffer.getDataY(), planeU = i420Buffer.getDataU(), planeV = i420Buffer.getDataV();
                    // With width 640 and a Y stride of 704, source row r starts at r*704 and is
                    // written to r*640. Only the first height/2 rows also copy a half-width U and
                    // V row.
                    for (int row = 0; row < height; row++) {
                        ((Buffer) planeY).position(row * i420Buffer.getStrideY());
                        planeY.get(dataY, row * width, width);
                        if (row < height / 2) {
                            ((Buffer) planeU).position(row * i420Buffer.getStrideU());
                            planeU.get(dataU, row * (width / 2), width / 2);
                            ((Buffer) planeV).position(row * i420Buffer.getStrideV());
                            planeV.get(dataV, row * (width / 2), width / 2);
                        }
                    }

                    // 将 Y、U、V 数据合并到一个数组中
                    byte[] yuvData = new byte[dataY.length + dataU.length + dataV.length];
                    System.arraycopy(dataY, 0, yuvData, 0, dataY.length);
                    System.arraycopy(dataU, 0, yuvData, dataY.length, dataU.length);
                    System.arraycopy(dataV, 0, yuvData, dataY.length + dataU.length, dataV.length);

                    // 将数据设置到 yuvMat 中
                    yuvMat.put(0, 0, yuvData);
                    // 创建用于存储 RGB 图像的 Mat 对象
                    Mat rgbMat = new Mat(height, width, CvType.CV_8UC3);
                    // cvtColor with dstCn 4 reallocates rgbMat as a 4-channel RGBA Mat, so the
                    // CV_8UC3 type given here does not last; rgbaFrame refers to the same Mat
                    // object.
                    rgbaFrame = rgbMat;
                    // 将 YUV 图像转换为 RGB 图像
                    Imgproc.cvtColor(yuvMat, rgbMat, Imgproc.COLOR_YUV2RGB_I420, 4);
                } finally {
                    i420Buffer.release();
                }
            } catch (Exception e) {
                Log.e("AiDetect", e.getMessage());
            }
        } else {
            Log.e("AiDetect", "VideoFrame or its buffer has been released or is invalid.");
        }
        // 在 CPU 上由 RGBA Mat 生成 Bitmap 并按帧的旋转角度转正: the GL readback (convertFrameToBitmap)
        // has no EGL context on WebRTC's frame thread and gives an empty bitmap.
        if ((media.isInitiator || media.isSessionStarted) && rgbaFrame != null) {
            // RGBA bytes are repacked into Android ARGB ints. For example, R=10, G=20, B=30 and
            // A=255 give 0xFF0A141E.
            byte[] rgba = new byte[(int) rgbaFrame.total() * 4];
            rgbaFrame.get(0, 0, rgba);
            int[] argb = new int[rgba.length / 4];
            for (int i = 0; i < argb.length; i++) {
                argb[i] = (rgba[4 * i + 3] & 0xff) << 24 | (rgba[4 * i] & 0xff) << 16 | (rgba[4 * i + 1] & 0xff) << 8 | (rgba[4 * i + 2] & 0xff);
            }
            Bitmap frameBitmap = Bitmap.createBitmap(rgbaFrame.cols(), rgbaFrame.rows(), Bitmap.Config.ARGB_8888);
            frameBitmap.setPixels(argb, 0, rgbaFrame.cols(), 0, 0, rgbaFrame.cols(), rgbaFrame.rows());
            Matrix rotation = new Matrix();
            // The frame's rotation in degrees is applied so latestBitmap is upright. The bitmap is
            // rebuilt only while this side is the initiator or a session has started.
            rotation.postRotate(videoFrame.getRotation());
            latestBitmap = Bitmap.createBitmap(frameBitmap, 0, 0, frameBitmap.getWidth(), frameBitmap.getHeight(), rotation, true);
        }
        // latestFrame receives the converted frame, which has 4 channels from the dstCn argument of
        // 4. It receives null when the frame is null or an exception occurs before the Mat is
        // created. computeMotionMask works on this value.
        latestFrame = rgbaFrame;

        // In receive-only mode latestBitmap is built again through NV21 and JPEG, replacing any
        // bitmap made above, and is turned by a fixed 90 degrees rather than by the frame's
        // rotation.
        if (media.receiveOnly) {
            // 将 VideoFrame 对象转换为 I420 格式的 YUV 帧对象
            VideoFrame.I420Buffer i420frame = videoFrame.getBuffer().toI420();
            // 注意：UV 数据的宽度和高度为 Y 数据的一半
            int width = i420frame.getWidth(); // width 为 YUV 图像的宽度
            int height = i420frame.getHeight(); // height 为 YUV 图像的高度

            // NV21 stores one interleaved chroma row, width bytes wide, for every two luma rows.
            // For 640x480, len is 307200 + 640*240 = 460800.
            int uv_width = (width + 1) / 2;
            int uv_height = (height + 1) / 2;
            int len = width * height + width * uv_height; // 计算长度
            // 创建一个 ByteBuffer 对象用于存储 NV21 数据
            byte[] data = new byte[len];
            // 分别获取 Y、U、V 数据
            ByteBuffer y = i420frame.getDataY();
            ByteBuffer u = i420frame.getDataU();
            ByteBuffer v = i420frame.getDataV();
            // 从 Y 平面读取数据并存入 NV21 数组
            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    // Bytes are read by absolute index, so the plane buffers' positions are left
                    // unchanged.
                    byte aByte = y.get(i420frame.getStrideY() * i + j);
                    data[width * i + j] = aByte;
                }
            }

            // 从 U、V 平面读取数据并存入 NV21 数组
            for (int i = 0; i < uv_height; i++) {
                for (int j = 0; j < uv_width; j++) {
                    int u_index = i * i420frame.getStrideU() + j;
                    byte aU = u.get(u_index);
                    // NV21的格式是 VU，YUV420P、YU12是UV。
                    int v_index = i * i420frame.getStrideV() + j;
                    byte aV = v.get(v_index);
                    // V goes into the even byte and U into the odd byte of each pair. For 640x480
                    // with i=0 and j=1, V lands at 307202 and U at 307203.
                    int aV_position = width * height + i * width + j * 2 + 0;
                    int aU_position = width * height + i * width + j * 2 + 1;
                    data[aV_position] = aV;
                    data[aU_position] = aU;
                }
            }

            YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, i420frame.getWidth(), i420frame.getHeight(), null);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The whole frame is encoded at quality 100 and decoded back, then copied into a
            // mutable ARGB_8888 bitmap.
            yuvImage.compressToJpeg(new Rect(0, 0, i420frame.getWidth(), i420frame.getHeight()), 100, baos);
            byte[] rawImage = baos.toByteArray();
            // 将 JPEG 数据解码为 Bitmap
            Bitmap frameBitmap = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length).copy(Bitmap.Config.ARGB_8888, true);
            // The I420 buffer is released only after the JPEG has been made from the copied bytes.
            i420frame.release();
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            latestBitmap = Bitmap.createBitmap(frameBitmap, 0, 0, frameBitmap.getWidth(), frameBitmap.getHeight(), matrix, true);
        }

        // A motion task with argument 0 is posted for every frame passed in, including one whose
        // conversion failed and left latestFrame null.
        if ((motionThread != null) && (motionHandler != null)) {
            motionHandler.post(new MotionDetectTask(this, 0));
        }

    }

    /**
     * Draws onto frameBitmap in place and returns the same object, using the shared media.paint
     * and resetting it at the end so the text size, colour and typeface do not carry over. For a
     * 720x1280 bitmap and 300x24 text bounds, the text starts at x=210 with its baseline at 1264,
     * the grey box spans y 1240 to 1264, and the logo's top-left corner is at (20, 1232).
     */
    public final Bitmap drawWatermark(Bitmap frameBitmap, Bitmap logoBitmap) {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String timestamp = dateFormat.format(date);
        // 在当前帧上绘制时间戳
        Canvas canvas = new Canvas(frameBitmap);
        media.paint.setTextSize(32);
        Typeface fontFamily = Typeface.create("宋体", Typeface.NORMAL);
        // 设置要绘制的文本和背景矩形的尺寸
        Rect bound = new Rect();
        media.paint.getTextBounds(timestamp, 0, timestamp.length(), bound);
        int width = bound.width();
        int height = bound.height();
        // 计算文本的位置
        int x = (frameBitmap.getWidth() - width) / 2;
        int y = frameBitmap.getHeight() - height;
        // 绘制文本背景
        media.paint.setStyle(Paint.Style.FILL);
        media.paint.setColor(Color.GRAY);
        int startX = (frameBitmap.getWidth() - width) / 2;
        // 16像素的填充(画面最下方)
        int startY = frameBitmap.getHeight() - height - 16;
        Rect rect = new Rect(startX, startY, startX + width, startY + height);
        canvas.drawRect(rect, media.paint);
        // 绘制文本
        media.paint.setAntiAlias(true);
        media.paint.setTypeface(fontFamily);
        media.paint.setColor(Color.WHITE);
        media.paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(timestamp, x, y + 8, media.paint);
        canvas.drawBitmap(logoBitmap, 20, y - 24, null);
        media.paint.reset();
        return frameBitmap;
    }

    /**
     * 图片识别
     *
     * @param frame 要识别图片
     * @param saveDir 要保存sd卡上的路径
     */
    public final void analyzeImage(Bitmap frame, File saveDir) {
        // Returns without work when there is no view to scale boxes to or no model has been
        // loaded.
        if (resultView == null || module == null) {
            return;
        }
        Log.i("AiDetect", "analyzeImage(image,rotationDegrees)开始分析图片...");
        // 目标分析结果
        String predictedClass = "";
        String person = "人";
        try {
            // The frame is stretched to 640x640 without keeping its aspect ratio, then normalised
            // with the shared mean and standard deviation.
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(frame, 640, 640, true);
            final Tensor inputTensor = TensorImageUtils.bitmapToFloat32Tensor(resizedBitmap, com.bumptech.glide.AppUtils.normMeanRgb, com.bumptech.glide.AppUtils.normStdRgb);
            if (inputTensor == null || module == null) {
                return;
            }
            // Only the first element of the output tuple is read, flattened to a float array.
            IValue[] outputTuple = module.forward(IValue.from(inputTensor)).toTuple();
            Tensor outputTensor = outputTuple[0].toTensor();
            float[] outputs = outputTensor.getDataAsFloatArray();
            // For a 720x1280 frame, imgScale is 1.125 by 2.0, mapping 640-pixel coordinates back
            // to the frame. A 1080x1920 resultView gives ivScale 1.5 by 1.5 from frame to view.
            // Both pairs go to outputsToNmsPredictions.
            float imgScaleX = (float) frame.getWidth() / 640;
            float imgScaleY = (float) frame.getHeight() / 640;
            float ivScaleX = (float) resultView.getWidth() / frame.getWidth();
            float ivScaleY = (float) resultView.getHeight() / frame.getHeight();

            result = com.bumptech.glide.AppUtils.outputsToNmsPredictions(outputs, imgScaleX, imgScaleY, ivScaleX, ivScaleY);
            Log.i("AiDetect", "图片分析完成!" + (SystemClock.elapsedRealtime() - lastInferenceTime));
            Bitmap mutableBitmap = frame.copy(Bitmap.Config.ARGB_8888, true);
            // With an empty list nothing is reported, alarmed or saved, but lastInferenceTime is
            // still updated.
            if (result.size() > 0) {
                String chineseTxt = "";
                // A person, once seen, is the reported class; otherwise the last result sets it. An
                // index outside 0 to 3 keeps the value from an earlier result, or the empty string
                // if none matched.
                for (int i = 0; i < result.size() && !predictedClass.equals("person"); i++) {
                    int currentDetectClassNo = result.get(i).classIndex;
                    switch (currentDetectClassNo) {
                        case 0:
                            predictedClass = "person";
                            chineseTxt = person;
                            break;
                        case 1:
                            predictedClass = "bird";
                            chineseTxt = "鸟";
                            break;
                        case 2:
                            predictedClass = "cat";
                            chineseTxt = "猫";
                            break;
                        case 3:
                            predictedClass = "dog";
                            chineseTxt = "狗";
                            break;
                    }
                }
                // Only the initiating side sends the detected class to the room and considers an
                // SMS.
                if (media.isInitiator) {
                    JSONObject jsonObject = new JSONObject();
                    BaseMedia.putJsonField(jsonObject, "ai_detected_class", predictedClass);
                    BaseMedia.putJsonField(jsonObject, "type", "ai_detected_result");
                    BaseMedia.putJsonField(jsonObject, "from", "camera");
                    BaseMedia.putJsonField(jsonObject, "topic_id", media.roomCode);
                    media.sendMessage(jsonObject.toString(), media.roomCode);
                    // 检测到“人”，并且允许短信通知
                    boolean abnormalAction = predictedClass.equals("person") && media.isLocalSwitched;
                    if (abnormalAction) {
                        long currentTime = SystemClock.elapsedRealtime();
                        {
                            // An SMS is considered when no alarm has been recorded yet or more
                            // than 30 minutes (1,800,000 ms) have passed; recordSmsSent then
                            // applies its own daily cap.
                            if ((lastAlarmTime != 0L && (currentTime - lastAlarmTime <= 30 * 60 * 1000))) {
                                // 30分钟内不再发送短信
                            } else {
                                // 每天限制短信发送次数
                                recordSmsSent();
                            }
                        }
                        // The timestamp is refreshed on every person detection, even when the SMS
                        // was skipped, so continuous detections keep pushing the next SMS back.
                        lastAlarmTime = SystemClock.elapsedRealtime();
                    }
                }
                // A receive-only device that is not streaming first sets isIceDone, then shows a
                // local alarm dialog. Ringtone and vibration come from prefs and both default to
                // on.
                if (media.receiveOnly && (!media.isStreaming)) {
                    // 铃声和振动报警开关
                    boolean al_enable_phone_ringtone = media.prefs.getBoolean(media.getString(R.string.enable_ai_phone_ringtone_alarm), true);
                    boolean al_enable_vibrator = media.prefs.getBoolean(media.getString(R.string.enable_ai_vibrator_alarm), true);
                    media.isIceDone = true;
                    AiAlarmDialog aiAlarmDialog = new AiAlarmDialog(context, media, "监控端AI");
                    aiAlarmDialog.showAlarm(predictedClass, "本手机", al_enable_phone_ringtone, al_enable_vibrator);
                }
                // Images go into a per-minute folder named with the hour-minute and the detected
                // class text, and the same name is passed to saveImage as the upload subfolder.
                // When no class index from 0 to 3 was seen, the class text is empty.
                File filesPath = new File(saveDir.getPath() + "/" + CommonUtils.currentHourMinute() + "_有" + chineseTxt + "出现");
                if (!filesPath.exists()) {
                    filesPath.mkdirs();
                }
                saveImage(mutableBitmap, filesPath, true, CommonUtils.currentHourMinute() + "_有" + chineseTxt + "出现");
            }

            // 更新当前分析时间
            lastInferenceTime = SystemClock.elapsedRealtime();
            // The list is posted to the UI thread by reference; the next call assigns a new value
            // to the field and leaves this reference as posted.
            ArrayList<DetectionResult> tempResult = result;
            if (tempResult.size() > 0) {
                media.runOnUiThread(new androidx.constraintlayout.motion.widget.TaskRunnable(22, this, tempResult));
            }

            // Both working bitmaps are recycled here, after saveImage has finished writing the
            // JPEG; the caller's frame is not recycled.
            if (resizedBitmap != null) {
                resizedBitmap.recycle();
            }
            if (mutableBitmap != null) {
                mutableBitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
            media.mediaLogger.logError("AiDetect", e.getMessage(), context);
        }
    }

    // 三帧差分法计算运动遮罩
    public final Mat computeMotionMask() {
        // Pixels that changed differently between the older pair and the newer pair of frames come
        // out 255 after thresholding, and all others come out 0. Differences of 50 and 10 give 40,
        // which is above 30 and becomes 255; differences of 25 and 10 give 15, which becomes 0.
        // absdiff needs all three Mats to share size and type.
        Mat prevDiff = new Mat();
        Mat curDiff = new Mat();
        Mat motionMask = new Mat();
        // 计算帧间差分
        Core.absdiff(previousFrame, currentFrame, prevDiff);
        Core.absdiff(currentFrame, latestFrame, curDiff);
        // 对两个差分帧再求差，得到运动区域的遮罩
        Core.absdiff(prevDiff, curDiff, motionMask);
        // 对遮罩进行阈值化处理，去除噪音
        Imgproc.threshold(motionMask, motionMask, 30, 255, Imgproc.THRESH_BINARY);
        // 更新前一帧和当前帧
        previousFrame = currentFrame.clone();
        // The clones give the kept frames their own data, so the next call compares this frame
        // with the next latestFrame.
        currentFrame = latestFrame.clone();
        return motionMask;
    }

    /**
     * Writes bitmap as a JPEG at quality 50 under parent, named by the time to the millisecond,
     * then posts the file and an encoded remote path to the file thread. A bitmap at least 720
     * pixels wide gets the timestamp and logo drawn onto it in place when media.paint exists; a
     * narrower one is written as it is. A null bitmap does nothing.
     */
    public final void saveImage(Bitmap bitmap, File parent, boolean uploadToBaiduNetDisk, String taskBaiduNetdiskSubDir) {
        Bitmap watermarkedBitmap = bitmap;
        BaseMedia.log.debug("AiDetectsaveImage()开始保存图片..." + (SystemClock.elapsedRealtime() - lastInferenceTime));
        if (bitmap != null) {
            try {
                Bitmap logoBitmap;
                // 加水印
                if ((bitmap.getWidth() >= 720) && media.paint != null) {
                    String path_logo_file = media.getString(R.string.path_logo_file);
                    String assetPath = BaseMedia.copyAssetToFile(media.getApplicationContext(), path_logo_file);
                    logoBitmap = BitmapFactory.decodeFile(assetPath).copy(Bitmap.Config.ARGB_8888, true);
                    // 在当前帧上绘制时间戳
                    drawWatermark(bitmap, logoBitmap);
                } else {
                    // A null watermarkedBitmap marks the plain branch. The later checks repeat the
                    // same width and paint test to choose which bitmap to write and whether to
                    // recycle.
                    watermarkedBitmap = null;
                    logoBitmap = null;
                }
                Date date = new Date(); // 创建一个 Date 对象
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS"); // 创建一个时间格式器
                String fileName = formatter.format(date) + ".jpg"; // 格式化时间并将其作为文件名
                // 创建一个 jpgFile 对象
                File jpgFile = new File(parent, fileName);
                FileOutputStream os = new FileOutputStream(jpgFile);

                if ((bitmap.getWidth() >= 720) && media.paint != null) {
                    if (null != watermarkedBitmap) {
                        watermarkedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, os);
                    }
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, os);
                }
                os.flush();
                os.close();
                BaseMedia.log.debug("AiDetectsaveImage()保存图片完成..." + (SystemClock.elapsedRealtime() - lastInferenceTime));
                // On the watermark path the passed bitmap itself is recycled, because
                // watermarkedBitmap is the same object, so the caller cannot draw it afterwards.
                if ((bitmap.getWidth() >= 720) && media.paint != null) {
                    if (null != watermarkedBitmap) {
                        watermarkedBitmap.recycle();
                    }
                    if (null != logoBitmap) {
                        logoBitmap.recycle();
                    }
                }

                // 生成上传目标路径
                String finalFileName = null;
                if (uploadToBaiduNetDisk) {
                    String appName = media.getString(R.string.app_name);
                    Date date1 = new Date();
                    SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy年/MM月/dd日/HH时/");
                    String targetFileName = formatter1.format(date1) + taskBaiduNetdiskSubDir + "/" + fileName;
                    finalFileName = "/apps/" + appName + "/" + targetFileName;
                    finalFileName = URLEncoder.encode(finalFileName, "UTF-8");
                } else {
                    String appName = media.getString(R.string.app_name);
                    Date date1 = new Date();
                    SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy年/MM月/dd日/HH时/");
                    String targetFileName = formatter1.format(date1) + CommonUtils.currentHourMinute() + "/" + fileName;
                    finalFileName = "/apps/" + appName + "/" + targetFileName;
                    finalFileName = URLEncoder.encode(finalFileName, "UTF-8");
                }
                // The saved file and its encoded remote path are handed to the file thread only
                // when both the thread and its handler exist.
                if ((fileHandler != null) && (fileThread != null)) {
                    // 在文件线程处理已保存的图片
                    fileHandler.post(new androidx.room.NetworkTask(this, jpgFile, finalFileName));
                }
            } catch (Exception e) {
                e.printStackTrace();
                media.mediaLogger.logError("AiDetect", e.getMessage(), context);
            }
        }
    }

    /**
     * Called for each incoming frame. Both modes throttle by elapsed realtime: with a 5-second
     * interval, a frame goes through only if it arrives more than 5000 ms after the last handled
     * one.
     */
    @Override
    public final void onFrame(VideoFrame videoFrame) {
        BaseMedia.log.info("AiDetectAiDetect onframe exe");
        if (media.snapshotOnly) {
            long currentTime = SystemClock.elapsedRealtime();
            long intervalMillis = media.snapshotIntervalSeconds * 1000;
            if (currentTime - lastSnapshotTime > intervalMillis) {
                // 根据当前时间新建一个目录，便于sd卡上查看
                File filesPath = new File(detectDir.getPath() + "/" + CommonUtils.currentHourMinute());
                if (!filesPath.exists()) {
                    filesPath.mkdirs();
                }
                // Snapshot mode uses the GL readback and saves without analysis, so saveImage
                // falls back to the hour-minute as the remote subfolder.
                if (frameDrawer != null && rectDrawer != null) {
                    latestBitmap = convertFrameToBitmap(videoFrame);
                    // 不分析，直接循环保存图片
                    saveImage(latestBitmap, filesPath, false, "");
                }
                // lastSnapshotTime advances even when the drawers are missing, so the next attempt
                // waits a full interval.
                lastSnapshotTime = currentTime;
            }
        } else {
            long currentTime = SystemClock.elapsedRealtime();
            long intervalMillis = media.analysisIntervalSeconds * 1000;
            if (currentTime - lastMotionCheckTime > intervalMillis) {
                try {
                    // AI分析
                    processFrame(videoFrame);
                } catch (Exception e) {
                    Log.e("AiDetect", e.getMessage());
                }
                // The timestamp advances even when processFrame threw, so a failing frame is not
                // retried before the next interval.
                lastMotionCheckTime = currentTime;
            }
        }
    }
}
