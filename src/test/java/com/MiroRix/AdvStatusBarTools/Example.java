/*
 * Builds a started screen with the component, calls a few of its blocks and prints their results
 * and every event instead of asserting them, so the output shows the component's behaviour at a
 * glance. Before building, it registers the screen as handling uiMode changes itself, so the later
 * day and night switches reach the same running screen and component rather than a recreated one.
 */
package com.MiroRix.AdvStatusBarTools;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;

import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.Form;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * The example start: App Inventor's part, played by a screen that builds the component, calls a
 * few of its blocks and prints what they give back and each event it receives. Run it with
 * mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    public static class ExampleScreen extends Form {
        @Override
        public void dispatchEvent(AndroidNonvisibleComponent component, String eventName, Object[] args) {
            System.out.println("event " + eventName + " " + Arrays.toString(args));
        }
    }

    @Test
    public void run() {
        // The screen handles uiMode changes itself, as its manifest entry would declare
        ActivityInfo info = new ActivityInfo();
        // With CONFIG_UI_MODE declared, Robolectric's configurationChange calls
        // onConfigurationChanged on the running activity instead of recreating it, which would
        // leave tools bound to a destroyed screen.
        info.packageName = RuntimeEnvironment.getApplication().getPackageName();
        info.name = ExampleScreen.class.getName();
        info.configChanges = ActivityInfo.CONFIG_UI_MODE;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
        // setup() runs the full start-up, so the window is attached and the height blocks have
        // insets to read.
        ActivityController<ExampleScreen> controller = Robolectric.buildActivity(ExampleScreen.class).setup();
        ExampleScreen screen = controller.get();
        AdvStatusBarTools tools = new AdvStatusBarTools(screen);

        tools.SetStatusBarColorHex("#3366CC");
        // %08X prints the whole ARGB int, alpha included, e.g. FF3366CC for the opaque colour set
        // above.
        System.out.printf("status bar colour #%08X, LastStatusBarColor #%08X%n",
            screen.getWindow().getStatusBarColor(), tools.LastStatusBarColor());
        tools.HideStatusBar();
        System.out.println("IsStatusBarVisible " + tools.IsStatusBarVisible());
        tools.ShowStatusBar();
        System.out.println("IsStatusBarVisible " + tools.IsStatusBarVisible());
        // Orientation 6 is below 8, so the background is expected to use
        // GradientDrawable.Orientation.values()[6].
        tools.SetNavigationBarGradientHex("#FF0000", "#0000FF", 6);
        GradientDrawable gradient = (GradientDrawable) screen.getWindow().getDecorView().getBackground();
        System.out.println("window background " + gradient.getOrientation() + " "
            + Arrays.toString(gradient.getColors()));
        System.out.println("GetStatusBarHeight " + tools.GetStatusBarHeight()
            + ", GetNavigationBarHeight " + tools.GetNavigationBarHeight()
            + ", GetCombinedBarHeight " + tools.GetCombinedBarHeight());

        // The system switches to night mode, then back to day
        for (int night : new int[] {Configuration.UI_MODE_NIGHT_YES, Configuration.UI_MODE_NIGHT_NO}) {
            // Only the night bits change, as in the tests' helper; the mode type is kept.
            Configuration config = new Configuration(screen.getResources().getConfiguration());
            config.uiMode = (config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | night;
            controller.configurationChange(config);
            System.out.println("IsDarkMode " + tools.IsDarkMode());
        }
    }
}
