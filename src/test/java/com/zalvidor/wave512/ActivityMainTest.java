/*
 * Each test starts ActivityMain through start(), which drives the activity through its full
 * lifecycle and then drains the main looper, and reads the current destination through
 * navController(). The first test checks that the Dagger component exists and that the sign-in
 * form is showing. The second submits the form with an empty password and checks the divider
 * colours, the focus, and that the screen stays on the login destination. The third navigates
 * straight to the message dialog and reads the title and message from the dialog that is shown.
 */
package com.zalvidor.wave512;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.zalvidor.wave512.login.LoginFragmentDirections;
import com.zalvidor.wave512.login.MessageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: ApplicationWave with its Dagger graph, ActivityMain with the login graph.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    /**
     * The cast only holds while the nav_host_fragment container holds a NavHostFragment; anything
     * else there fails with a ClassCastException before any assertion runs.
     */
    private static NavController navController(ActivityMain activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getNavController();
    }

    /**
     * setup() takes the activity through create, start and resume, and the idle runs the work
     * those steps post, so callers see the settled start destination rather than an empty nav
     * host.
     */
    private static ActivityMain start() {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void programStartsAndShowsTheSignInScreen() {
        ActivityMain activity = start();

        // The component is checked on the running application instance, so it must have been built
        // by the time the first activity is up.
        assertNotNull(ApplicationWave.getInstance().component);
        assertEquals(R.id.navigation_login, navController(activity).getCurrentDestination().getId());
        TextView button = activity.findViewById(R.id.login_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(activity.getString(R.string.login_button), button.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.username_input).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.password_input).getVisibility());
    }

    @Test
    public void signInWithAnEmptyPasswordMarksThePasswordInvalid() {
        // The battery-optimization exemption has to be set before start(), because sign-in would
        // otherwise stop at that request before any field is checked.
        Context app = ApplicationWave.getInstance();
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        ActivityMain activity = start();
        ((TextView) activity.findViewById(R.id.username_input)).setText("alice");
        ((TextView) activity.findViewById(R.id.server_input)).setText("wave.example.test");
        // Runs any work posted by the text changes before the click reads the form, so the click
        // sees the typed user name and server.
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.login_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Both colours are resolved against the activity's theme so they compare equal to the
        // divider backgrounds, which are read as ColorDrawable; the cast fails if a divider gets
        // any other kind of background.
        int invalid = ResourcesCompat.getColor(activity.getResources(), R.color.login_input_line_invalid, activity.getTheme());
        int valid = ResourcesCompat.getColor(activity.getResources(), R.color.login_input_line, activity.getTheme());
        assertEquals(invalid, ((ColorDrawable) activity.findViewById(R.id.password_divider).getBackground()).getColor());
        assertEquals(valid, ((ColorDrawable) activity.findViewById(R.id.username_divider).getBackground()).getColor());
        // Focus lands on the one invalid field, the password; the username divider keeps the
        // normal colour because that field was filled.
        assertTrue(activity.findViewById(R.id.password_input).hasFocus());
        assertEquals(R.id.navigation_login, navController(activity).getCurrentDestination().getId());
    }

    @Test
    public void navigationToTheMessageDialogCarriesItsTitleAndMessage() {
        ActivityMain activity = start();

        // Navigates with the generated action directly, so no sign-in takes place and the dialog's
        // arguments come only from this call.
        navController(activity).navigate(LoginFragmentDirections.actionLoginToMessage("Sign-in failed", "Wrong password", "OK"));
        shadowOf(Looper.getMainLooper()).idle();

        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        MessageFragment message = null;
        // Dialog destinations are added to the nav host's child fragment manager, so that is where
        // the MessageFragment is searched for; if there were several, the last one found would be
        // used.
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (f instanceof MessageFragment) {
                message = (MessageFragment) f;
            }
        }
        assertNotNull(message);
        Dialog dialog = ((DialogFragment) message).getDialog();
        assertTrue(dialog.isShowing());
        // The title view comes from the AppCompat alert layout and the message view from the
        // platform's id, matching how the dialog is built.
        assertEquals("Sign-in failed", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Wrong password", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
