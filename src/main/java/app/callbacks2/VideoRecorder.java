/*
 * Records a WebRTC video stream, with optional audio, into MP4 segments. onFrame takes the frame
 * size from the first frame, then posts setup and per-frame tasks to a render HandlerThread.
 * renderFrame draws each frame through EGL and drains encoded video into the MediaMuxer.
 * onAudioSamples posts samples to an audio HandlerThread, and drainAudioEncoder moves encoded
 * audio into the same muxer. The muxer starts when its last needed track is added. Once the split
 * time passes, the video drain closes the segment, has the activity save it and open a new path,
 * and resets per-segment state.
 */
package app.callbacks2;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import com.lorneno.remotecamera.CallActivity;
import app.media.CommonUtils;
import audio.AudioDataListener;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;
import org.webrtc.EglBase;
import org.webrtc.GlRectDrawer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoFrameDrawer;
import org.webrtc.VideoSink;
import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * Serves as a VideoSink for frames and an AudioDataListener for raw audio; the
 * SamplesReadyCallback method is left empty.
 */
public final class VideoRecorder implements VideoSink, JavaAudioDeviceModule.SamplesReadyCallback, AudioDataListener {
    @Override
    public void onWebRtcAudioRecordSamplesReady(JavaAudioDeviceModule.AudioSamples audioSamples) {
        // Required by SamplesReadyCallback; not used
    }

    /**
     * Set by whichever drain adds the last needed track and checked by both before writing
     * samples, so it is read from both handler threads.
     */
    public volatile boolean muxerStarted = false;
    public final CallActivity activity;
    public boolean audioEnabled = false;
    /**
     * Counted per incoming frame in onFrame, not per encoded buffer. The video drain only
     * considers splitting when it is a multiple of 30, and resetSegment sets it back to 0.
     */
    public long frameCount = 0;      // frame counter
    /**
     * Holds the constructor's recordMinutes; resetSegment multiplies it by 60, so a value of 5
     * moves splitTime five minutes ahead.
     */
    public int segmentMinutes = 0;
    /**
     * Wall-clock moment after which the next eligible encoded video buffer ends the segment.
     */
    public Date splitTime = null;
    /**
     * paused and pendingRestart both stop onAudioSamples; paused at construction also keeps the
     * audio thread from being created.
     */
    public boolean paused = false;
    public boolean pendingRestart = false;
    public final Logger logger = Logger.getLogger(VideoRecorder.class);

    // Track whether encoders have been started
    public boolean encoderStarted = false;
    public boolean segmentStarted = false;

    /**
     * Stereo 44.1 kHz AAC-LC; the bit rate 705600 equals 44100 × 16.
     */
    public static MediaFormat createAudioFormat() {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 2);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, 44100);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 705600);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 102400);

        // 告诉编码器使用AAC-LC (Low Complexity)配置文件
        format.setInteger(MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC);

        return format;
    }

    public HandlerThread audioThread;
    public Handler audioHandler;  // 用于音频处理的Handler
    /* 音频编码器 */
    public MediaCodec audioEncoder;
    // 音频轨道
    public int audioTrackIndex;
    public ByteBuffer[] inputBuffersAudio;
    public MediaCodec.BufferInfo audioBufferInfo;
    // 添加PTS跟踪，用于确保正确顺序
    public long audioPtsOffset = 0;

    /**
     * When the weak reference yields null, only videoTrackIndex is set. Otherwise this stores the
     * settings and starts the render thread, plus the audio thread when audio is on and not
     * paused. No encoder, muxer or EGL surface is created here.
     */
    public VideoRecorder(CallActivity activity,
                          int recordMinutes,
                          Date splitTime,
                          EglBase.Context sharedContext,
                          boolean enableAudio,
                          boolean restart,
                          boolean keepPaused)
    {
        // -1 means the video track has not been added; drainAudioEncoder checks this before
        // starting the muxer.
        videoTrackIndex = -1;

        // 通过弱引用取得Activity
        WeakReference<CallActivity> weakActivity = new WeakReference<>(activity);
        // The weak reference is read straight away into a final field, so activity keeps a strong
        // reference for the recorder's life.
        this.activity = weakActivity.get();

        if (this.activity != null) {
            // Initialize audio settings
            this.audioEnabled = enableAudio;

            videoBufferInfo = new MediaCodec.BufferInfo();
            this.eglContext = sharedContext;

            this.segmentMinutes = recordMinutes;
            this.splitTime = splitTime;
            this.pendingRestart = restart;
            this.paused = keepPaused;

            if (enableAudio && !keepPaused) {
                // enableAudio is true inside this branch, so the result is always -1. With audio
                // off or paused, the field keeps its default 0, which drainVideoEncoder treats as
                // an audio track present, so the muxer starts with video alone.
                this.audioTrackIndex = enableAudio ? -1 : 0;
            }

            // 创建处理线程
            this.renderThread = new HandlerThread("MyVideoRecorderNewRenderThread");
            this.renderThread.start();
            // Frame and setup tasks from onFrame run in order on this handler's thread.
            this.videoHandler = new Handler(renderThread.getLooper());

            // 只有在启用音频且未暂停录制时才创建音频线程
            if (enableAudio && !keepPaused) {
                this.audioThread = new HandlerThread("MyVideoRecorderNewAudioThread");
                this.audioThread.start();
                this.audioHandler = new Handler(audioThread.getLooper());
            } else {
                this.audioThread = null;
                this.audioHandler = null;
            }
        }
    }

    @Override
    public void onAudioSamples(byte[] audioData) {
        // This static flag is also checked by renderFrame, onFrame and the split test in
        // drainVideoEncoder.
        if (com.bumptech.glide.AppHelper.recordingSuspended) {
            return; // 标志置位时不处理音频数据
        }

        // encoding starts true and is cleared by stopEncoders or by an end-of-stream output buffer
        // from either encoder.
        if (!audioEnabled || paused || pendingRestart || !encoding) {
            return; // 如果音频未启用、暂停录制、等待重启或未在编码中，不处理音频数据
        }

        if (audioHandler != null && audioThread != null) {
            // Samples go to the audio thread under task code 12; once releaseThreads clears the
            // handler, nothing more is posted.
            audioHandler.post(new androidx.constraintlayout.motion.widget.TaskRunnable(12, this, audioData));
        }
    }

    /**
     * Pulls encoded audio into the muxer, waiting up to 10000 µs (10 ms) per dequeue. It returns
     * on try-again, a missing encoder, recording not started, end of stream, a null buffer, an
     * exception, or a format change while the video track is still missing.
     */
    public void drainAudioEncoder() {
        // 初始化音频缓冲信息
        if (audioBufferInfo == null) {
            audioBufferInfo = new MediaCodec.BufferInfo();
        }

        while (true) {
            // 编码器不可用或未开始录制时返回
            if (audioEncoder == null || !CallActivity.isRecordingStarted) {
                return;
            }
            int encoderIndex = audioEncoder.dequeueOutputBuffer(audioBufferInfo, 10000);

            if (encoderIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return; // 没有可用的输出
            } else if (encoderIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // Refreshes the array that output indices are looked up in.
                encoderBuffers = audioEncoder.getOutputBuffers();
                Log.w("MyVideoRecorderNew", "encoder output buffers changed");
                continue;
            } else if (encoderIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat newFormat = audioEncoder.getOutputFormat();
                // The track comes from the encoder's real output format, so the audio track is
                // only added once the encoder reports it.
                audioTrackIndex = muxer.addTrack(newFormat);

                // 如果视频轨道已添加，开始混合器
                if (videoTrackIndex != -1 && !muxerStarted) {
                    muxer.start();
                    muxerStarted = true;
                }

                // 混合器已启动时继续取输出，否则返回
                if (muxerStarted) {
                    continue;
                }
                // Output stays queued in the encoder until a later call, after the video track
                // exists and the muxer starts.
                return;
            } else if (encoderIndex < 0) {
                // Any other negative code is logged and the loop dequeues again.
                Log.e("MyVideoRecorderNew", "unexpected result fr om encoder.dequeueOutputBuffer: " + encoderIndex);
                continue;
            }

            try {
                // 获取输出缓冲区
                ByteBuffer encoderOutputBuffer = encoderBuffers[encoderIndex];
                if (encoderOutputBuffer == null) {
                    Log.e("MyVideoRecorderNew", "encoderOutputBuffer " + encoderIndex + " was null");
                    return;
                }

                // 确保缓冲区正确准备写入
                encoderOutputBuffer.position(audioBufferInfo.offset);
                encoderOutputBuffer.limit(audioBufferInfo.offset + audioBufferInfo.size);

                // 设置初始PTS以确保正确写入
                if (audioPtsOffset == 0 && audioBufferInfo.presentationTimeUs != 0) {
                    audioPtsOffset = audioBufferInfo.presentationTimeUs;
                }

                // 仅在必要时调整
                audioBufferInfo.presentationTimeUs -= audioPtsOffset;

                // 写入混合器（如果已启动）
                if (muxerStarted) {
                    muxer.writeSampleData(audioTrackIndex, encoderOutputBuffer, audioBufferInfo);
                }

                // 如果设置了结束流标志，则标记编码已经完成
                if (encoding && (audioBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    encoding = false;
                }

                // 释放缓冲区 - 使用简单方法
                audioEncoder.releaseOutputBuffer(encoderIndex, false);

                // 未结束则继续取输出
                if ((audioBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                    continue;
                }
            } catch (Exception e) {
                logger.error("MyVideoRecorderNew" + e.getMessage());
            }
            return;
        }
    }

    /**
     * Prepares state for the next segment after a split. With encoderStarted false, the next
     * drainVideoEncoder starts the encoder instead of draining it. splitTime moves segmentMinutes
     * × 60 seconds ahead of now; with 0 minutes it is set to now, so the next eligible check
     * splits again.
     */
    public void resetSegment(){
        // 重置状态
        encoderStarted = false;
        muxerStarted = false;
        videoPtsOffset = 0;
        frameCount = 0;  // Reset frame counter

        // 设置新的分割时间
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, segmentMinutes * 60);
        splitTime = calendar.getTime();

        // 重置轨道索引
        videoTrackIndex = -1;

        // 重置音频跟踪
        if (audioEnabled && !paused) {
            // Always -1 inside this branch, meaning the new segment's audio track must be added
            // before the muxer starts.
            audioTrackIndex = audioEnabled ? -1 : 0;
            audioPtsOffset = 0;
            segmentStarted = false;
        }

        // 重置宽度值
        videoWidth = -1;
    }
    /**
     * -1 means no frame seen in this segment; onFrame then reads the size and posts setup task 3,
     * and resetSegment puts it back to -1.
     */
    public int videoWidth = -1;
    public int videoHeight = -1;
    // 音频编码器输出缓冲区
    public ByteBuffer[] encoderBuffers;
    public boolean encoding = true;
    /**
     * Asks each handler thread to quit after its due messages and waits up to 300 ms for each. It
     * then drops the handlers and releases the drawers, EGL and input surface. Encoders and the
     * muxer are left to stopEncoders or stopRecording.
     */
    public void releaseThreads() {
        // 释放渲染线程
        if (renderThread != null) {
            renderThread.quitSafely();
            try {
                renderThread.join(300); // 给线程足够的时间来退出
            } catch (InterruptedException e) {
                // Restores the interrupt status so code further up the call stack can still see
                // it.
                Thread.currentThread().interrupt();
            }
            renderThread = null;
        }
        // 释放音频线程
        if (audioThread != null) {
            audioThread.quitSafely();
            try {
                audioThread.join(300); // 给线程足够的时间来退出
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            audioThread = null;
        }
        // 清除Handler引用
        if (videoHandler != null) {
            videoHandler = null;
        }
        if (audioHandler != null) {
            audioHandler = null;
        }
        // 释放VideoFrameDrawer
        if (frameDrawer != null) {
            frameDrawer.release();
            frameDrawer = null;
        }
        // 释放GlRectDrawer
        if (glRectDrawer != null) {
            glRectDrawer.release();
            glRectDrawer = null;
        }
        // 释放EGL资源
        if (eglBase != null) {
            eglBase.release();
            eglBase = null;
        }
        // 释放Surface
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }

    /* 视频编码器 */
    public MediaCodec videoEncoder;
    /* 混合器：输出编码后的视频音频到一个MP4封装格式的文件 */
    public MediaMuxer muxer;
    /* 视频编码器输入Surface */
    public Surface inputSurface;
    // 共享的EGL上下文
    public EglBase.Context eglContext;
    public ByteBuffer[] outputBuffersVideo;
    public MediaCodec.BufferInfo videoBufferInfo;
    // 渲染线程相关
    public HandlerThread renderThread;
    public Handler videoHandler;

    // EGL渲染相关
    public EglBase eglBase;
    public GlRectDrawer glRectDrawer;
    public VideoFrameDrawer frameDrawer;

    // 视频轨道
    public int videoTrackIndex;

    public long startTimeUs = 0;

    // 主要渲染帧方法
    public void renderFrame(VideoFrame frame, MediaMuxer muxer) {
        // The frame is neither drawn nor drained while recording is suspended.
        if (com.bumptech.glide.AppHelper.recordingSuspended) {
            return;
        }

        try {
            // 1. 初始化 GL 相关资源（只有第一次执行）
            if (frameDrawer == null) {
                // Created on first use and kept until releaseThreads releases it.
                frameDrawer = new VideoFrameDrawer();
            }

            // 2. 将帧渲染到 EGL Surface
            if (glRectDrawer != null) {
                // Skipped while glRectDrawer is null, but the encoder is still drained and buffers
                // swapped. The frame fills a videoWidth × videoHeight area at the origin.
                frameDrawer.drawFrame(frame, glRectDrawer,
                        null, 0, 0,
                        videoWidth, videoHeight);
            }

            if (muxer != null) {
                // Shares the lock with stopEncoders and stopRecording, so encoders and muxer
                // cannot be released by another thread during a drain.
                synchronized (this) {
                    drainVideoEncoder(muxer);
                }
            }

            if (eglBase != null ) {
                // Swapping after the drain means each call drains output from frames submitted
                // earlier.
                eglBase.swapBuffers();      // 把这一帧输出给编码器
            }
        } catch (Exception e) {
            logger.error("MyVideoRecorderNew" + e.getMessage());
        }
    }
    /**
     * Release errors are logged rather than thrown, so a bad frame does not stop the caller.
     */
    public void releaseFrame(VideoFrame frame) {
        if (frame != null) {
            try {
                frame.release();
            } catch (Exception e) {
                logger.error("MyVideoRecorderNewError releasing frame: " + e.getMessage());
            }
        }
    }
    public long videoPtsOffset = 0;
    /**
     * The first call after construction or a reset only starts the encoder and caches its output
     * buffers, draining nothing. Later calls keep writing buffers until try-again, end of stream,
     * a split, a null buffer or an exception ends the loop.
     */
    public void drainVideoEncoder(MediaMuxer muxer) {
        if (!encoderStarted) {
            videoEncoder.start();
            outputBuffersVideo = videoEncoder.getOutputBuffers();
            encoderStarted = true;
        } else {
            while (true) {
                if (videoEncoder == null) break;
                // Waits up to 10000 µs (10 ms) for output before giving up.
                int encoderIndex = videoEncoder.dequeueOutputBuffer(videoBufferInfo, 10000);
                if (encoderIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    break; // 没有可用的输出
                } else if (encoderIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffersVideo = videoEncoder.getOutputBuffers();
                    Log.e("MyVideoRecorderNew", "encoder output buffers changed");
                    continue;
                } else if (encoderIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat newFormat = videoEncoder.getOutputFormat();
                    Log.e("MyVideoRecorderNew", "encoder output format changed: " + newFormat);
                    videoTrackIndex = muxer.addTrack(newFormat);
                    // 如果音频轨道已添加，开始混合器
                    if (audioTrackIndex != -1 && !muxerStarted) {
                        muxer.start();
                        muxerStarted = true;
                    }
                    // 混合器已启动时继续取输出，否则结束
                    if (muxerStarted) {
                        continue;
                    }
                    break;
                } else if (encoderIndex < 0) {
                    Log.e("MyVideoRecorderNew", "unexpected result fr om encoder.dequeueOutputBuffer: " + encoderIndex);
                    continue;
                }
                try {
                    // 获取输出缓冲区
                    ByteBuffer encoderOutputBuffer = outputBuffersVideo[encoderIndex];
                    // A null cached buffer ends this drain; the index stays dequeued.
                    if (encoderOutputBuffer == null) {
                        Log.e("MyVideoRecorderNew", "encoderOutputBuffer " + encoderIndex + " was null");
                        break;
                    }
                    // 确保缓冲区正确准备写入
                    encoderOutputBuffer.position(videoBufferInfo.offset);
                    encoderOutputBuffer.limit(videoBufferInfo.offset + videoBufferInfo.size);

                    // 设置初始PTS以确保正确写入
                    if (videoPtsOffset == 0 && videoBufferInfo.presentationTimeUs != 0) {
                        videoPtsOffset = videoBufferInfo.presentationTimeUs;
                    }

                    // 仅在必要时调整
                    videoBufferInfo.presentationTimeUs -= videoPtsOffset;

                    // 写入混合器（如果已启动）
                    if (muxerStarted) {
                        muxer.writeSampleData(videoTrackIndex, encoderOutputBuffer, videoBufferInfo);
                    }

                    // 如果设置了结束流标志，则标记编码已经完成
                    encoding = encoding && (videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0;

                    // 释放缓冲区 - 使用简单方法
                    videoEncoder.releaseOutputBuffer(encoderIndex, false);

                    // 流未结束时检查是否需要分割
                    if ((videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                        // 获取当前时间，用于检查是否需要创建新分割
                        Date currentTime = Calendar.getInstance().getTime();
                        // 只有达到帧间隔且超过分割时间时才分割，否则继续取输出
                        if (com.bumptech.glide.AppHelper.recordingSuspended || frameCount % 30 != 0 || currentTime.compareTo(splitTime) <= 0) {
                            continue;
                        }
                        // 发送EOS通知编码器完成
                        videoEncoder.signalEndOfInputStream();
                        // 完成当前编码过程
                        stopEncoders();

                        // 保存当前段落并开始新段落
                        activity.addRecordedVideo(currentTime, activity.recordingPath);
                        activity.trimOldRecordings(activity.savedRecordings);
                        activity.recordingPath = CommonUtils.createRecordingPath(activity.recordingDir);
                        activity.startRecordTimer(activity.recordingPath);

                        // 重置段落状态
                        resetSegment();
                    }
                } catch (Exception e) {
                    logger.error("MyVideoRecorderNew" + e.getMessage());
                }
            // Reached after a split, end of stream, or an exception, ending this drain.
            break;
            }
        }
    }
    /**
     * Sets encoding false before taking the lock, so onAudioSamples stops posting even while
     * another thread holds it. Unlike stopRecording, any stop or release failure is thrown, and
     * inputSurface is kept.
     */
    public void stopEncoders() {
        // 立即标记编码为已停止
        encoding = false;
        // 使用同步确保线程安全
        synchronized (this) {
            // 处理视频编码器
            if (videoEncoder != null) {
                videoEncoder.stop();
                videoEncoder.release();
                videoEncoder = null;
            }
            // 处理音频编码器
            if (audioEncoder != null) {
                audioEncoder.stop();
                audioEncoder.release();
                audioEncoder = null;
            }
            // 处理混合器
            if (muxer != null) {
                // Only a started muxer is stopped, since MediaMuxer.stop throws
                // IllegalStateException otherwise.
                if (muxerStarted) muxer.stop();
                muxer.release();
                muxer = null;
            }
            // 释放EGL资源
            if (eglBase != null) {
                eglBase.release();
                eglBase = null;
            }
        }
    }
    // 安全的停止录制方法，处理各种异常情况
    public void stopRecording() {
        // 处理可能的异常情况并确保资源正确释放
        synchronized (this) {
            // Same teardown as stopEncoders, but each stop or release failure is swallowed so the
            // rest still runs. It also releases inputSurface and leaves encoding unchanged.
            if (videoEncoder != null) {
                try {
                    videoEncoder.stop();
                } catch (Exception e) {
                    // 忽略停止时的异常
                }
                try {
                    videoEncoder.release();
                } catch (Exception e) {
                    // 忽略释放时的异常
                }
                videoEncoder = null;
            }

            if (audioEncoder != null) {
                try {
                    audioEncoder.stop();
                } catch (Exception e) {
                    // 忽略停止时的异常
                }

                try {
                    audioEncoder.release();
                } catch (Exception e) {
                    // 忽略释放时的异常
                }
                audioEncoder = null;
            }

            if (muxer != null) {
                try {
                    if (muxerStarted) {
                        muxer.stop();
                    }
                } catch (IllegalStateException e) {
                    // 记录MediaMuxer异常，但继续清理资源
                    logger.error("MyVideoRecorderNewError stopping media muxer: " + e.getMessage());
                } finally {
                    // In finally so the muxer is released even when stop throws.
                    try {
                        muxer.release();
                    } catch (Exception e) {
                        // 忽略释放时的异常
                    }
                    muxer = null;
                }
            }

            if (eglBase != null) {
                eglBase.release();
                eglBase = null;
            }

            if (inputSurface != null) {
                inputSurface.release();
                inputSurface = null;
            }
        }
    }
    @Override
    public void onFrame(VideoFrame frame) {
        if (com.bumptech.glide.AppHelper.recordingSuspended) {
            return;
        }

        // 第一次接收到帧时初始化视频格式
        if (videoWidth == -1) {
            // Rotated size is used, so a 640×480 buffer with rotation 90 encodes as 480 wide and
            // 640 high.
            this.videoWidth = frame.getRotatedWidth();
            this.videoHeight = frame.getRotatedHeight();
            try {
                if (videoHandler != null && renderThread != null) {
                    // Posted before this frame's render task, so setup task 3 runs first on the
                    // render thread's queue.
                    videoHandler.post(new androidx.constraintlayout.helper.widget.BackgroundTask(3, this));
                }
            } catch (Exception resetException) {
                logger.error("MyVideoRecorderNew" + resetException.getMessage());
            }
            // 确保视频始终处于编码状态
            encoding = true;
        }
        // Increment frame counter
        frameCount++;

        // 确保videoHandler不为null
        if (videoHandler != null && renderThread != null) {
            // 在发送到线程前克隆帧，确保线程安全
            VideoFrame frameCopy = null;
            try {
                // The retain is the copy's own reference; the render task (TaskRunnable 14) gives it up.
                frame.retain();
                // 用同一缓冲区和时间戳创建新的帧
                frameCopy = new VideoFrame(
                        frame.getBuffer(),
                        frame.getRotation(),
                        frame.getTimestampNs()
                );
            } catch (Exception e) {
                logger.error("MyVideoRecorderNewError creating frame copy: " + e.getMessage());
            }
            // 仅在成功创建帧副本时发送任务
            if (frameCopy != null) {
                // When copying fails, nothing is posted and the frame is skipped; the caller's own
                // reference is not touched.
                videoHandler.post(new androidx.constraintlayout.motion.widget.TaskRunnable(14, this, frameCopy));
            }
        }
    }
}
