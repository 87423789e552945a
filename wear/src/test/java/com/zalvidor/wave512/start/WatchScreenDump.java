package com.zalvidor.wave512.start;

import android.app.Activity;
import android.view.View;

import com.zalvidor.wave512.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The watch app's start command: Robolectric launches MainActivity on a round watch screen, prints
 * what it shows and writes a screenshot to target/screens/watch-screen.png (ViewDump, shared with
 * the phone's start).
 * Run: mvn -B -q -f wear/pom.xml test-compile exec:exec@run
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w227dp-h227dp-round-watch-xhdpi")
public class WatchScreenDump {

    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(WatchScreenDump.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("=== SCREEN: " + main.getClass().getSimpleName() + " (title: " + main.getTitle() + ") ===");
        View decor = main.getWindow().getDecorView();
        ViewDump.dump(decor, 0);
        System.out.println("=== END SCREEN ===");
        ViewDump.screenshot(decor, new File("target/screens/watch-screen.png"));
    }
}
