/*
 * Each test launches MainActivity under a different permission state and checks the requests and
 * alert dialogs it produces. Permission results come back through answer, which returns a result
 * intent for the system prompt; dialogWith finds a dialog and click presses its negative button.
 * Granted shows nothing. A denial without rationale prompts once, then on a later resume shows a
 * dialog whose button opens the app's settings page. With rationale, a dialog comes before each
 * request until the permissions are granted.
 */
package com.dortaria;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The file permissions that MainActivity checks on every resume. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    /**
     * Requested together and in this order; answer reports one result for each.
     */
    private static final String[] FILES = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();

    private static AlertDialog dialogWith(String button) {
        // The latest dialog Robolectric saw; the cast fails if it is not this AlertDialog type.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The button label must also appear in the message text.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains(button));
        assertEquals(button, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        return dialog;
    }

    private static void click(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the work posted by the click run before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void grantedShowsNoDialog() {
        shadowOf(app).grantPermissions(FILES);
        Robolectric.buildActivity(MainActivity.class).setup();
        // instanceof is false for null too, so this also passes when no dialog was ever shown.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void neverAskedPromptsOnceThenOpensTheAppsSettingsPage() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The first resume requests both permissions without showing a dialog first.
        assertArrayEquals(FILES, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        answer(activity, PackageManager.PERMISSION_DENIED);
        // A new resume after the denial must not prompt again; it shows the dialog instead.
        controller.pause().resume();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        click(dialogWith("设置"));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // "package:" plus the app's package name, as PermissionSettings builds it.
        assertEquals("package:com.dortaria", settings.getDataString());
    }

    /** Answers the system's permission screen, as Android hands its result back. */
    private static void answer(MainActivity activity, int result) {
        // Takes the pending prompt off the queue, so each answer uses up one request.
        Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The same result for both permissions, in the extras Android's permission screen returns.
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", FILES)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result, result}));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void rationaleAsksAgainUntilGranted() {
        for (String permission : FILES) {
            // Rationale on for both, so the activity explains before each request.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The explanation dialog shows before any request is made.
        AlertDialog first = dialogWith("授权");
        click(first);
        assertArrayEquals(FILES, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        answer(activity, PackageManager.PERMISSION_DENIED);
        AlertDialog again = dialogWith("授权");
        // A denial brings up a new dialog rather than showing the old one again.
        assertNotSame(first, again);
        click(again);

        shadowOf(app).grantPermissions(FILES);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        // After the grant no new dialog appears, and the last one is dismissed.
        assertSame(again, ShadowDialog.getLatestDialog());
        assertFalse(again.isShowing());
    }
}
