/*
 * Launches the app under Robolectric the way the launcher would and prints the screen it settles
 * on. It resolves the launcher activity through the package manager and builds it. It then idles
 * the main looper in 3-second windows, following each hand-off to a newly started activity when
 * the current one finishes. Finally it prints the last screen with TestSupport.screen.
 */
package com.ixdano.wkw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): the app as Android starts it, the Application class, then the
 * launcher activity from the manifest (and the screen it hands on to at once), with the stand-in
 * backend on loopback; prints what the screen shows. Not part of the test run: `mvn -q test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // setPackage limits the query to this app, so get(0) is the app's own launcher activity;
        // with none declared, get(0) throws.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0);
        Intent intent = launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity screen = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
        // The window is restarted on every hand-off, so the loop ends only after 3 s pass with no
        // new screen.
        long settle = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < settle) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so a start that is not
            // followed below is dropped.
            Intent next = shadowOf(screen).getNextStartedActivity();
            // Only a finishing screen is replaced. An activity started on top of a screen that
            // stays open is not followed.
            if (next != null && screen.isFinishing()) {
                screen = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
                settle = System.currentTimeMillis() + 3000;
            }
            // The pause lets other threads, such as those delivering network replies, make
            // progress between idles.
            Thread.sleep(20);
        }
        System.out.println("\n== " + screen.getClass().getSimpleName() + " ==\n" + TestSupport.screen(screen));
    }
}
