/*
 * Drives the main menu activity under Robolectric and checks it against the app's private
 * preferences named after the package, whose "tries", "highscore" and "poocandy" keys the menu and
 * these tests both read and write. Each test starts the activity through the package's launch
 * intent, changes the stored stats with setStats, then triggers a resume or a click so the
 * activity picks them up. Views are checked by their text, and the mrpoo image by the drawable
 * resource it was created from.
 */
package h.robsen.mrpoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    Context context = RuntimeEnvironment.getApplication();
    SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

    // Starts the app as the launcher does, through the manifest's MAIN/LAUNCHER activity.
    ActivityController<MainActivity> start() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails here, before any activity exists, if the manifest's launcher entry names a
        // different activity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    void setStats(int tries, int candy) {
        // apply updates the in-memory values at once, so the activity sees them on its next resume
        // or click without waiting for the disk write.
        preferences.edit().putInt("tries", tries).putInt("poocandy", candy).apply();
    }

    String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    int image(MainActivity activity) {
        // Returns the resource id the ImageView's drawable was loaded from, for comparison with
        // R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(R.id.mrpoo)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startStoresFirstRunStatsAndShowsThem() {
        MainActivity activity = start().get();

        // On a fresh start the activity stores four tries and zero highscore and candy.
        assertEquals(4, preferences.getInt("tries", -1));
        assertEquals(0, preferences.getInt("highscore", -1));
        assertEquals(0, preferences.getInt("poocandy", -1));
        assertEquals("0", text(activity, R.id.highscore));
        assertEquals("0", text(activity, R.id.poocandy));
        // Health is shown as tries times 25 percent, so four tries read as 100%.
        assertEquals("100%", text(activity, R.id.health));
        assertEquals(R.drawable.mrpoo, image(activity));
    }

    @Test
    public void resumeShowsStatsAgainWithTheImageForTheTriesLeft() {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();

        int[][] triesAndImage = {{3, R.drawable.mrpoo}, {2, R.drawable.mrpoohalfdead},
                {1, R.drawable.mrpoohalfdead}, {0, R.drawable.mrpoodead}};
        for (int[] expected : triesAndImage) {
            // Each case pauses, writes new stats, then resumes, checking that resume refreshes the
            // views from preferences.
            controller.pause();
            setStats(expected[0], 2);
            controller.resume();

            // For example, two tries give 2 * 25, shown as 50%.
            assertEquals(expected[0] * 25 + "%", text(activity, R.id.health));
            assertEquals("2", text(activity, R.id.poocandy));
            assertEquals(expected[1], image(activity));
        }
    }

    @Test
    public void playOpensTheGameUnlessOutOfTriesWhileHoldingCandy() {
        MainActivity activity = start().get();

        activity.findViewById(R.id.playbutton).performClick();
        assertEquals(StartGameActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With no tries but one candy, the click starts nothing and shows the candy-eating toast
        // instead.
        setStats(0, 1);
        activity.findViewById(R.id.playbutton).performClick();
        // Robolectric's getNextStartedActivity removes the intent it returns, so null means
        // nothing started since the previous check.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.candy_eat_toast), ShadowToast.getTextOfLatestToast());

        // With no candy left the game still opens.
        setStats(0, 0);
        activity.findViewById(R.id.playbutton).performClick();
        assertEquals(StartGameActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    AlertDialog tapMrPoo(MainActivity activity) {
        // Clearing earlier dialogs makes a null result mean this click showed none.
        ShadowAlertDialog.reset();
        activity.findViewById(R.id.mrpoo).performClick();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void eatingACandyRestoresAllTries() {
        MainActivity activity = start().get();

        // No candy, or all four tries left: no dialog.
        setStats(1, 0);
        assertNull(tapMrPoo(activity));
        setStats(4, 2);
        assertNull(tapMrPoo(activity));

        setStats(1, 2);
        tapMrPoo(activity).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs work queued on the main looper so any effect of the click is done before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, preferences.getInt("tries", -1));
        assertEquals(2, preferences.getInt("poocandy", -1));

        tapMrPoo(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming trades one candy for all four tries, going from 1 try and 2 candy to 4 tries
        // and 1 candy, with the views updated without a resume.
        assertEquals(4, preferences.getInt("tries", -1));
        assertEquals(1, preferences.getInt("poocandy", -1));
        assertEquals("100%", text(activity, R.id.health));
        assertEquals("1", text(activity, R.id.poocandy));
        assertEquals(R.drawable.mrpoo, image(activity));
    }
}
