package com.ordertiger;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import evnelia.com.evnelia.activity.MainActivity;

/**
 * Starts the app as a user would: MainActivity, then the address screen it opens, saved to
 * target/screenshots/start.png. Run with -Dtest=AppLauncher.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity first = Host.startNext(main);
        System.out.println("First screen: " + first.getClass().getName() + " -> " + Host.screenshot(first, "start").getAbsolutePath());
    }
}
