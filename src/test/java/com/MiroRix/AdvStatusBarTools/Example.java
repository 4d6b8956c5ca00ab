package com.MiroRix.AdvStatusBarTools;

import android.graphics.drawable.GradientDrawable;

import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.Form;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        ExampleScreen screen = Robolectric.buildActivity(ExampleScreen.class).setup().get();
        AdvStatusBarTools tools = new AdvStatusBarTools(screen);

        tools.SetStatusBarColorHex("#3366CC");
        System.out.printf("status bar colour #%08X, LastStatusBarColor #%08X%n",
            screen.getWindow().getStatusBarColor(), tools.LastStatusBarColor());
        tools.HideStatusBar();
        System.out.println("IsStatusBarVisible " + tools.IsStatusBarVisible());
        tools.ShowStatusBar();
        System.out.println("IsStatusBarVisible " + tools.IsStatusBarVisible());
        tools.SetNavigationBarGradientHex("#FF0000", "#0000FF", 6);
        GradientDrawable gradient = (GradientDrawable) screen.getWindow().getDecorView().getBackground();
        System.out.println("window background " + gradient.getOrientation() + " "
            + Arrays.toString(gradient.getColors()));
        System.out.println("GetStatusBarHeight " + tools.GetStatusBarHeight()
            + ", GetNavigationBarHeight " + tools.GetNavigationBarHeight()
            + ", GetCombinedBarHeight " + tools.GetCombinedBarHeight());
    }
}
