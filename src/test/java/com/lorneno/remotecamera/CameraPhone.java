package com.lorneno.remotecamera;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The camera phone of CallJobsTest, a second app process: CallJobsTest.startCamera() runs it in its own JVM.
 * It opens the camera's call screen as the main screen does and prints "camera <what it shows>" whenever that
 * changes, until its input closes; the lines "person", "record" (with
 * sound) and "stop" make a person walk by its camera and its user record. Not a test: its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraPhone {

    @Test
    public void run() throws Exception {
        CallActivity camera = CallJobsTest.openCall("cam-" + CallJobsTest.RUN, CallJobsTest.CAMERA_ROOM, CallJobsTest.CAMERA_ROOM,
                R.string.camera, Boolean.getBoolean("camera.ai")).get();
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) input.add(line);
            } catch (Exception ignored) {
            }
            input.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        String shown = "";
        for (String line; !"quit".equals(line = input.poll()); ) {
            if ("person".equals(line)) {
                CallJobsTest.personWalksBy(camera);
            } else if ("record".equals(line)) {
                camera.prefs.edit().putBoolean(camera.getString(R.string.enable_record_sound), true).commit();
                camera.recordVideoButton.performClick();
            } else if ("stop".equals(line)) {
                camera.stopRecordButton.performClick();
            }
            shadowOf(Looper.getMainLooper()).idle();
            String now = "camera state=" + camera.connectionStateText.getText().toString().trim()
                    + " camera=" + CallJobsTest.cameraName(camera) + " torch=" + CallJobsTest.torch(camera)
                    + " size=" + camera.videoWidth + "x" + camera.videoHeight
                    + " recorder=" + (camera.videoRecorder == null ? "off" : "on")
                    + " recorded=" + (camera.recordPath != null && new java.io.File(camera.recordPath).length() > 0 ? "bytes" : "none");
            if (!now.equals(shown)) {
                System.out.println(now);
                shown = now;
            }
            Thread.sleep(50);
        }
        camera.finish();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("camera closed");
    }
}
