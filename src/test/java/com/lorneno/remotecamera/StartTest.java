/*
 * Checks that the application Robolectric builds from the manifest is a MainApplication and that
 * its CrashHandler is the default uncaught-exception handler. The test then hands that handler an
 * exception directly. The handler must write one crash- log containing the message, pass the
 * exception to the handler it wraps, and add one file to the back end's crashlogs directory.
 */
package com.lorneno.remotecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.media.CrashHandler;
import server.BackendServer;

/** Job 1 (start) and job 6 (crash log): the app as Robolectric starts it from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void applicationInstallsCrashHandlerThatLogsAndUploads() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        CrashHandler handler = CrashHandler.instance;
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());

        BackendServer server = AppRun.backend();
        File uploads = server.dataDir().resolve("crashlogs").toFile();
        // Counts the uploads already present, zero if the directory does not exist yet, so the
        // final check is relative.
        int uploadedBefore = uploads.exists() ? uploads.list().length : 0;
        List<Throwable> handedOn = new ArrayList<>();
        // Replaces the wrapped handler with a recorder so the hand-off can be checked.
        handler.defaultHandler = (t, e) -> handedOn.add(e);
        CrashHandler.enabled = true; // the back end answers
        RuntimeException crash = new IllegalStateException("boom");
        handler.uncaughtException(Thread.currentThread(), crash);

        File[] logs = new File(handler.logDir).listFiles((d, n) -> n.startsWith("crash-"));
        // Exactly one file starting with crash- is expected in the log directory.
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("boom"));
        assertEquals(List.of(crash), handedOn);
        assertEquals(uploadedBefore + 1, uploads.list().length);
    }
}
