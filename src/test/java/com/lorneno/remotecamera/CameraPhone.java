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
 * changes, until its input closes; the line "person" makes a person walk by its camera. Not a test: its name keeps it out of `mvn test`.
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
            }
            shadowOf(Looper.getMainLooper()).idle();
            String now = "camera state=" + camera.connectionStateText.getText().toString().trim()
                    + " camera=" + CallJobsTest.cameraName(camera) + " torch=" + CallJobsTest.torch(camera);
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
