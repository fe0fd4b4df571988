package com.norledor.cyb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as Android would: the launcher activity that the manifest
 * names, on a first run. Prints what the screen shows and where the app goes after consent.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Launcher: " + launcher.getName());

        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Screen shows: " + ((TextView) dialog.findViewById(R.id.dialog_content)).getText());
        System.out.println("Buttons: " + ((TextView) dialog.findViewById(R.id.dialog_cancel)).getText()
                + " / " + ((TextView) dialog.findViewById(R.id.dialog_confirm)).getText());

        dialog.findViewById(R.id.dialog_confirm).performClick();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("After 同意 the app opens: " + next.getComponent().getClassName());
    }
}
