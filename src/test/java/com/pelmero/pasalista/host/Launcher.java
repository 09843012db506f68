package com.pelmero.pasalista.host;

// The host's part of the start: Robolectric resolves the manifest's MAIN/LAUNCHER activity and starts it, as a device would.

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class Launcher {
    /**
     * Controller of the latest launch, kept so the next launch can end it.
     */
    private static ActivityController<? extends Activity> last;

    private Launcher() {
    }

    /** Starts the launcher activity; like a new start of the app, it first ends the one a previous launch left open. */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        // The isDestroyed check avoids destroying an activity a test already ended.
        if (last != null && !last.get().isDestroyed()) last.pause().stop().destroy();
        Context context = RuntimeEnvironment.getApplication();
        // setPackage limits the match to this app's own launcher activity.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(context, info.activityInfo.name);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        return last = Robolectric.buildActivity(type, intent).setup().visible();
    }

    /**
     * Lets the app's background tasks finish and runs what they post to the main thread. Each round waits until the
     * tasks queued so far have run (AsyncTask.execute runs them one at a time), up to 2 s a round.
     */
    public static void settle() throws InterruptedException {
        // Fifteen rounds of up to 2 s plus 60 ms each, so at most about 31 s in all.
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper();
            CountDownLatch queuedTasksRan = new CountDownLatch(1);
            // The executor is serial, so this marker runs only after every task queued before it.
            AsyncTask.SERIAL_EXECUTOR.execute(queuedTasksRan::countDown);
            // A timeout is not an error; the round simply moves on.
            queuedTasksRan.await(2, TimeUnit.SECONDS);
            Thread.sleep(60);
        }
        // Runs whatever the last round's tasks posted.
        ShadowLooper.idleMainLooper();
    }
}
