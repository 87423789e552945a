package com.zalvidor.wave512.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalvidor.wave512.ApplicationWave;
import com.zalvidor.wave512.R;

import java.io.File;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command: Robolectric creates ApplicationWave and launches the launcher activity
 * (ActivityMain) from the manifest, prints what the sign-in screen shows and writes a screenshot.
 * Given a server address it fills the sign-in form, signs in, follows the activities the app
 * starts (connecting screen, home) and prints the home screen.
 * <p>
 * Settings (system properties, or the arguments of main: server user password):
 * wave.server, wave.user, wave.password; wave.trustStore (+ wave.trustStorePassword) names the
 * trust store for the server's TLS certificate; wave.screens is the folder for the PNG files
 * (default target/screens); wave.timeout the seconds to wait for the home screen (default 60);
 * wave.log=true prints the app's log.
 * <p>
 * Run: mvn -B -q test-compile exec:exec@run [-Dwave.server=host:port -Dwave.user=u -Dwave.password=p ...]
 * or:  mvn -B -q test -Dtest=ScreenDump -Dsurefire.failIfNoSpecifiedTests=false [-Dwave.server=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ScreenDump {

    public static void main(String[] args) {
        String[] names = {"wave.server", "wave.user", "wave.password"};
        for (int i = 0; i < args.length && i < names.length; i++) {
            System.setProperty(names[i], args[i]);
        }
        Result r = JUnitCore.runClasses(ScreenDump.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /**
     * Before the application is made: its Dagger graph builds the TLS socket factory once, with the
     * trust store named at that time. The host's key store goes in first, as a device's platform
     * installs it in every process.
     */
    @BeforeClass
    public static void trustStore() {
        HostKeyStore.install();
        String trustStore = System.getProperty("wave.trustStore", "");
        if (!trustStore.isEmpty()) {
            System.setProperty("javax.net.ssl.trustStore", new File(trustStore).getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", System.getProperty("wave.trustStorePassword", "changeit"));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        if (Boolean.getBoolean("wave.log")) {
            ShadowLog.stream = System.out;
        }
        Application app = ApplicationWave.getInstance();
        System.out.println("=== APPLICATION " + app.getClass().getName() + " created ===");

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
        idle();
        show("sign-in screen", main);

        String server = System.getProperty("wave.server", "");
        if (server.isEmpty()) {
            return;
        }
        String user = System.getProperty("wave.user", "");
        String password = System.getProperty("wave.password", "");
        // The app asks to be left out of battery optimisation before it signs in; answered yes here.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        View form = main.getWindow().getDecorView();
        ((TextView) form.findViewById(R.id.username_input)).setText(user);
        ((TextView) form.findViewById(R.id.password_input)).setText(password);
        ((TextView) form.findViewById(R.id.server_input)).setText(server);
        idle();
        System.out.println("=== SIGN IN as " + user + " to " + server + " ===");
        form.findViewById(R.id.login_button).performClick();

        long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("wave.timeout", "60"));
        Activity shown = null;
        while (System.currentTimeMillis() < end) {
            idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                System.out.println("=== the app starts " + cls.getSimpleName() + " ===");
                shown = Robolectric.buildActivity(cls, next).setup().get();
                idle();
                if (cls.getSimpleName().equals("ActivityHome")) {
                    break;
                }
                show(cls.getSimpleName(), shown);
            }
            if (shown == null && showsDialog(main)) {
                break;
            }
            Thread.sleep(50);
        }
        // Let the home screen fill in from the server's replies.
        for (int i = 0; i < 40 && shown != null; i++) {
            idle();
            Thread.sleep(50);
        }
        if (shown != null && shown.getClass().getSimpleName().equals("ActivityHome")) {
            show("home screen", shown);
        } else {
            show("no home screen; the sign-in screen now", main);
        }
    }

    /** Runs what is due on the main looper, moving the clock on as real time passes. */
    private static void idle() {
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void show(String what, Activity activity) throws Exception {
        System.out.println("=== SCREEN: " + what + " — " + activity.getClass().getSimpleName() + " (title: " + activity.getTitle() + ") ===");
        View decor = activity.getWindow().getDecorView();
        ViewDump.dump(decor, 0);
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                dumpDialogs(f);
            }
        }
        System.out.println("=== END SCREEN ===");
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            File dir = new File(System.getProperty("wave.screens", "target/screens"));
            ViewDump.screenshot(decor, new File(dir, what.replaceAll("[^A-Za-z0-9]+", "-") + ".png"));
        }
    }

    /** The sign-in screen shows a dialog (the outcome of a sign-in that did not lead on). */
    private static boolean showsDialog(Activity activity) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child instanceof DialogFragment && ((DialogFragment) child).getDialog() != null) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void dumpDialogs(Fragment fragment) {
        if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
            System.out.println("  [dialog " + fragment.getClass().getSimpleName() + "]");
            ViewDump.dump(((DialogFragment) fragment).getDialog().getWindow().getDecorView(), 2);
        }
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            dumpDialogs(child);
        }
    }
}
