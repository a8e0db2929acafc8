/*
 * Checks the crash path end to end. An uncaught exception on a new thread leaves one file in the
 * app's private crash directory. A simulated next start then posts it to the stub server and
 * empties the directory.
 */
package com.pelbevo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.pelbevo.Driver;
import com.pelbevo.core.stacktrace.CrashHandler;
import com.pelbevo.stub.UserRoutes;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** A crash is saved by the handler the start installs, and posted at the next start. */
@RunWith(RobolectricTestRunner.class)
public class CrashTest {

    @Test
    public void aCrashIsSavedAndPostedAtTheNextStart() throws Exception {
        Driver.startServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("crash under test");
        });
        crashing.start();
        // join returns only after the thread has died. The default uncaught handler runs on that
        // thread before it ends, so the file is written by then.
        crashing.join();
        File saved = app.getDir("crash", Context.MODE_PRIVATE);
        assertEquals(1, saved.list().length);

        // The next start is a new process: the platform's handler is the default again, none installed yet.
        CrashHandler handler = CrashHandler.getInstance();
        Field platform = CrashHandler.class.getDeclaredField("mDefaultHandler");
        Field context = CrashHandler.class.getDeclaredField("mContext");
        platform.setAccessible(true);
        context.setAccessible(true);
        Thread.setDefaultUncaughtExceptionHandler((Thread.UncaughtExceptionHandler) platform.get(handler));
        context.set(handler, null);
        // onCreate, run again with the handler's fields put back, sends the saved crash. The wait
        // allows up to 10000 ms for the upload and the file's removal.
        app.onCreate();
        assertTrue(Driver.waitUntil(() -> saved.list().length == 0, 10000));
        assertTrue(UserRoutes.CRASHES.toString().contains("crash under test"));
    }
}
