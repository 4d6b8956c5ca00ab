/*
 * Exercises the AdvStatusBarTools component on Robolectric's Android framework by calling its
 * blocks and reading back what they changed: the window's layout flags, the decor view's system UI
 * visibility word, bar colours, the window background and bar heights. setUp builds a fully
 * started Screen and a new component for every test, so nothing carries over between tests. The
 * Screen records each dispatched event, which lets a test check which events fired, in what order
 * and with what arguments. Rejected input is checked by counting entries logged under the
 * component's tag, and pulse timing by advancing the main looper's clock.
 */
package com.MiroRix.AdvStatusBarTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.Form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdvStatusBarToolsTest {

    /** An app's screen: it records each event it receives, and IsDarkMode as its handler reads it. */
    public static class Screen extends Form {
        /**
         * Holds each event as its name followed by Arrays.toString of its arguments, so an event
         * with none reads "VisibilityChanged[]" and one with false reads
         * "SystemThemeChanged[false]".
         */
        final List<String> events = new ArrayList<>();
        boolean darkModeSeen;

        @Override
        public void dispatchEvent(AndroidNonvisibleComponent component, String eventName, Object[] args) {
            events.add(eventName + Arrays.toString(args));
            // Reading the component from inside the handler shows whether it updated its dark-mode
            // state before firing; the cast throws ClassCastException if any other component
            // dispatches here.
            darkModeSeen = ((AdvStatusBarTools) component).IsDarkMode();
        }
    }

    private static final String VISIBILITY = "VisibilityChanged[]";

    private Screen screen;
    private Window window;
    private View decor;
    private AdvStatusBarTools tools;

    @Before
    public void setUp() {
        // setup() creates, starts, resumes and shows the activity, so the decor view is attached
        // and has root window insets, which the bar-height test reads.
        screen = Robolectric.buildActivity(Screen.class).setup().get();
        window = screen.getWindow();
        decor = window.getDecorView();
        tools = new AdvStatusBarTools(screen);
    }

    /**
     * Reads FLAG_FULLSCREEN from the window's layout params, which is separate from the
     * SYSTEM_UI_FLAG_FULLSCREEN bit in the decor view's visibility word.
     */
    private boolean fullscreenFlag() {
        return (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /**
     * Counts every entry under the component's log tag; each test expects exactly one per rejected
     * input, so logging more or less on any path breaks those counts.
     */
    private int errorsLogged() {
        return ShadowLog.getLogsForTag("AdvStatusBarTools").size();
    }

    /**
     * Works on a copy of the current configuration and hands it straight to
     * onConfigurationChanged, so the activity is not recreated and the component built in setUp
     * stays bound to it.
     */
    private void deliverNightMode(int night, int orientation) {
        Configuration config = new Configuration(screen.getResources().getConfiguration());
        // Clearing UI_MODE_NIGHT_MASK first keeps the mode-type bits and drops the old night
        // value; OR-ing alone could leave both set, e.g. NIGHT_NO | NIGHT_YES.
        config.uiMode = (config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | night;
        config.orientation = orientation;
        screen.onConfigurationChanged(config);
    }

    private void assertGradient(GradientDrawable.Orientation orientation, int start, int end) {
        GradientDrawable gradient = (GradientDrawable) decor.getBackground();
        assertEquals(orientation, gradient.getOrientation());
        // assertEquals on two int[] would compare references, so both colour arrays are compared
        // as text.
        assertEquals(Arrays.toString(new int[] {start, end}), Arrays.toString(gradient.getColors()));
    }

    @Test
    public void immersiveStickyModeReplacesTheFlags() {
        // LIGHT_STATUS_BAR is set first so the expected word below, which lacks it, shows that
        // immersive mode replaces the flags rather than adding to them.
        tools.SetStatusBarIconsDark();
        tools.EnableImmersiveStickyMode();
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION,
            decor.getSystemUiVisibility());
        assertFalse(tools.IsStatusBarVisible());
        assertFalse(tools.IsNavigationBarVisible());
        // A single event from two calls: the icon shade change fires nothing.
        assertEquals(Arrays.asList(VISIBILITY), screen.events);
    }

    @Test
    public void barHeightsComeFromInsetsOrSystemDimensions() {
        Resources res = screen.getResources();
        // Once attached, GetStatusBarHeight is expected to equal the system's status_bar_height
        // dimension.
        int status = res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"));
        assertTrue(status > 0);
        assertEquals(status, tools.GetStatusBarHeight());
        // The navigation bar height comes from the attached decor view's stable bottom inset, and
        // the combined height is the plain sum of the two.
        int inset = decor.getRootWindowInsets().getStableInsetBottom();
        assertEquals(inset, tools.GetNavigationBarHeight());
        assertEquals(status + inset, tools.GetCombinedBarHeight());

        // Not attached yet: no insets, so the navigation bar's system dimension
        Screen early = Robolectric.buildActivity(Screen.class).create().get();
        // create() alone leaves the window unattached, so the expected height is the
        // navigation_bar_height dimension; asserting it is positive keeps the comparison
        // meaningful.
        int nav = res.getDimensionPixelSize(res.getIdentifier("navigation_bar_height", "dimen", "android"));
        assertTrue(nav > 0);
        assertEquals(nav, new AdvStatusBarTools(early).GetNavigationBarHeight());
    }

    @Test
    public void statusBarShowsHidesAndToggles() {
        // Hiding is checked on the window's FLAG_FULLSCREEN; each toggle flips that flag from its
        // current state.
        tools.HideStatusBar();
        assertTrue(fullscreenFlag());
        assertFalse(tools.IsStatusBarVisible());
        tools.ToggleStatusBar();
        assertFalse(fullscreenFlag());
        assertTrue(tools.IsStatusBarVisible());
        tools.ToggleStatusBar();
        assertTrue(fullscreenFlag());
        // Hide and both toggles each fire one VisibilityChanged.
        assertEquals(Arrays.asList(VISIBILITY, VISIBILITY, VISIBILITY), screen.events);

        // Show also clears the immersive fullscreen flag on the decor view
        tools.EnableImmersiveStickyMode();
        tools.ShowStatusBar();
        assertFalse(fullscreenFlag());
        assertTrue(tools.IsStatusBarVisible());
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Test
    public void statusBarColorIsSetAndStored() {
        tools.SetStatusBarColor(Color.BLUE);
        assertEquals(Color.BLUE, window.getStatusBarColor());
        assertEquals(Color.BLUE, tools.LastStatusBarColor());
        // The hex form yields the same int as the Color constant, e.g. "#FF0000" gives Color.RED.
        tools.SetStatusBarColorHex("#FF0000");
        assertEquals(Color.RED, window.getStatusBarColor());
        assertEquals(Color.RED, tools.LastStatusBarColor());

        // Unparseable text must leave both the window colour and LastStatusBarColor at red, and
        // log one entry.
        tools.SetStatusBarColorHex("not a colour");
        assertEquals(Color.RED, window.getStatusBarColor());
        assertEquals(Color.RED, tools.LastStatusBarColor());
        assertEquals(1, errorsLogged());
    }

    @Test
    public void transparentStatusBarResetsToTheOriginalColor() {
        // Captured before any change; it must differ from blue, or the final check could pass
        // without a reset happening.
        int original = window.getStatusBarColor();
        assertTrue(original != Color.BLUE);
        tools.SetStatusBarColor(Color.BLUE);
        tools.SetStatusBarIconsDark();
        tools.MakeStatusBarTransparent();
        assertEquals(Color.TRANSPARENT, window.getStatusBarColor());
        // LIGHT_STATUS_BAR from the dark-icon call survives, so transparency ORs in LAYOUT_STABLE
        // and LAYOUT_FULLSCREEN rather than replacing the word.
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, decor.getSystemUiVisibility());
        // Reset returns to the colour the window had before the component touched it, not to the
        // blue set last.
        tools.ResetStatusBarColor();
        assertEquals(original, window.getStatusBarColor());
    }

    @Test
    public void statusBarIconShadeKeepsOtherFlags() {
        tools.HideNavigationBar();
        // Dark icons add LIGHT_STATUS_BAR next to HIDE_NAVIGATION, and light icons clear only that
        // bit.
        tools.SetStatusBarIconsDark();
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR,
            decor.getSystemUiVisibility());
        tools.SetStatusBarIconsLight();
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, decor.getSystemUiVisibility());
    }

    @Test
    public void statusBarGradientBecomesTheWindowBackground() {
        tools.SetStatusBarColor(Color.BLUE);
        // A bad hex colour and a negative orientation are each rejected with one log entry,
        // leaving no gradient and the blue status colour in place.
        tools.SetStatusBarGradientHex("#FF0000", "bad", 0);
        tools.SetStatusBarGradient(Color.RED, Color.GREEN, -1);
        assertFalse(decor.getBackground() instanceof GradientDrawable);
        assertEquals(Color.BLUE, window.getStatusBarColor());
        assertEquals(Color.BLUE, tools.LastStatusBarColor());
        assertEquals(2, errorsLogged());

        // 9.5 is truncated to 9, and 9 % 8 gives the second orientation
        tools.SetStatusBarGradient(Color.RED, Color.GREEN, 9.5f);
        assertGradient(GradientDrawable.Orientation.values()[1], Color.RED, Color.GREEN);
        // An accepted gradient sets the status bar, and the stored colour, to transparent.
        assertEquals(Color.TRANSPARENT, window.getStatusBarColor());
        assertEquals(Color.TRANSPARENT, tools.LastStatusBarColor());
        // The hex form follows the same orientation rule: 3 is below 8, so it stays index 3.
        tools.SetStatusBarGradientHex("#0000FF", "#FF0000", 3);
        assertGradient(GradientDrawable.Orientation.values()[3], Color.BLUE, Color.RED);
    }

    @Test
    public void pulseShowsTheColorThenRestoresThePrevious() {
        tools.SetStatusBarColor(Color.BLUE);
        // Each pulse shows its colour at once; the restore runs only when the test advances the
        // main looper's clock.
        tools.PulseStatusBar(Color.RED, 1000);
        assertEquals(Color.RED, window.getStatusBarColor());
        // An overlapping pulse restores the colour from before the first pulse
        tools.PulseStatusBarHex("#00FF00", 2000);
        assertEquals(Color.GREEN, window.getStatusBarColor());
        // Trace: red at 0 ms, then green for 2000 ms; still green at 999 ms; at 1000 ms the first
        // pulse's restore brings back blue early; at 2000 ms the second restore also gives blue,
        // so nothing changes.
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
        assertEquals(Color.GREEN, window.getStatusBarColor());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(Color.BLUE, window.getStatusBarColor());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(Color.BLUE, window.getStatusBarColor());
        // The pulses are expected not to replace the stored colour.
        assertEquals(Color.BLUE, tools.LastStatusBarColor());

        // A bad hex is rejected before any colour is shown, and it is the only log entry in this
        // test.
        tools.PulseStatusBarHex("bad", 100);
        assertEquals(Color.BLUE, window.getStatusBarColor());
        assertEquals(1, errorsLogged());
    }

    @Test
    public void navigationBarShowsHidesAndToggles() {
        // Light status icons are set first so the flag checks show the navigation calls touch only
        // HIDE_NAVIGATION.
        tools.SetStatusBarIconsDark();
        tools.HideNavigationBar();
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
            decor.getSystemUiVisibility());
        assertFalse(tools.IsNavigationBarVisible());
        tools.ToggleNavigationBar();
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, decor.getSystemUiVisibility());
        assertTrue(tools.IsNavigationBarVisible());
        tools.ToggleNavigationBar();
        assertFalse(tools.IsNavigationBarVisible());
        tools.ShowNavigationBar();
        assertTrue(tools.IsNavigationBarVisible());
        // Hide, two toggles and show give four events; the icon shade call gives none.
        assertEquals(Arrays.asList(VISIBILITY, VISIBILITY, VISIBILITY, VISIBILITY), screen.events);
    }

    @Test
    public void navigationBarColorIsSetAndStored() {
        tools.SetNavigationBarColor(Color.BLUE);
        assertEquals(Color.BLUE, window.getNavigationBarColor());
        assertEquals(Color.BLUE, tools.LastNavigationBarColor());
        tools.SetNavigationBarColorHex("#FF0000");
        assertEquals(Color.RED, window.getNavigationBarColor());
        assertEquals(Color.RED, tools.LastNavigationBarColor());

        // A null hex string is rejected like bad text: colour and stored value stay red, one entry
        // logged.
        tools.SetNavigationBarColorHex(null);
        assertEquals(Color.RED, window.getNavigationBarColor());
        assertEquals(Color.RED, tools.LastNavigationBarColor());
        assertEquals(1, errorsLogged());
    }

    @Test
    public void transparentNavigationBarResetsToTheOriginalColor() {
        int original = window.getNavigationBarColor();
        assertTrue(original != Color.BLUE);
        tools.SetNavigationBarColor(Color.BLUE);
        tools.SetStatusBarIconsDark();
        tools.MakeNavigationBarTransparent();
        assertEquals(Color.TRANSPARENT, window.getNavigationBarColor());
        // As with the status bar, transparency adds LAYOUT_STABLE and LAYOUT_HIDE_NAVIGATION and
        // keeps the light status icons.
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION, decor.getSystemUiVisibility());
        tools.ResetNavigationBarColor();
        assertEquals(original, window.getNavigationBarColor());
    }

    @Test
    public void navigationBarIconShadeKeepsOtherFlags() {
        tools.SetStatusBarIconsDark();
        // The two icon shades use separate bits, so setting and clearing LIGHT_NAVIGATION_BAR
        // leaves LIGHT_STATUS_BAR set.
        tools.SetNavigationBarIconsDark();
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR,
            decor.getSystemUiVisibility());
        tools.SetNavigationBarIconsLight();
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, decor.getSystemUiVisibility());
    }

    @Test
    public void navigationBarGradientBecomesTheWindowBackground() {
        tools.SetNavigationBarColor(Color.BLUE);
        tools.SetNavigationBarGradientHex("bad", "#FF0000", 0);
        // As in the status version, a bad start colour and a negative orientation each log once
        // and change nothing.
        tools.SetNavigationBarGradient(Color.RED, Color.GREEN, -3);
        assertFalse(decor.getBackground() instanceof GradientDrawable);
        assertEquals(Color.BLUE, window.getNavigationBarColor());
        assertEquals(2, errorsLogged());

        // 7 is the last of the eight GradientDrawable orientations, so it is used as is.
        tools.SetNavigationBarGradient(Color.RED, Color.GREEN, 7);
        assertGradient(GradientDrawable.Orientation.values()[7], Color.RED, Color.GREEN);
        // 10 % 8 gives index 2.
        tools.SetNavigationBarGradientHex("#0000FF", "#FF0000", 10);
        assertGradient(GradientDrawable.Orientation.values()[2], Color.BLUE, Color.RED);
        // Drawing the gradient also sets the navigation bar, and its stored colour, to
        // transparent.
        assertEquals(Color.TRANSPARENT, window.getNavigationBarColor());
        assertEquals(Color.TRANSPARENT, tools.LastNavigationBarColor());
    }

    @Test
    @Config(qualifiers = "night")
    public void darkModeIsReadAtCreationAndFollowsTheSystem() {
        // The night qualifier starts the app in night mode, so IsDarkMode is already true at
        // creation without any event.
        assertTrue(tools.IsDarkMode());
        // Switching to day fires one SystemThemeChanged carrying false.
        deliverNightMode(Configuration.UI_MODE_NIGHT_NO, Configuration.ORIENTATION_PORTRAIT);
        assertFalse(tools.IsDarkMode());
        assertEquals(Arrays.asList("SystemThemeChanged[false]"), screen.events);

        // A rotation keeps the mode and fires nothing
        deliverNightMode(Configuration.UI_MODE_NIGHT_NO, Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(1, screen.events.size());
    }

    @Test
    public void eventsReachTheScreenWithTheirArguments() {
        // The visibility event comes first, then the theme event carrying true.
        tools.HideStatusBar();
        deliverNightMode(Configuration.UI_MODE_NIGHT_YES, Configuration.ORIENTATION_PORTRAIT);
        assertEquals(Arrays.asList(VISIBILITY, "SystemThemeChanged[true]"), screen.events);
        // The handler already saw dark mode, so IsDarkMode is updated before SystemThemeChanged
        // fires.
        assertTrue(screen.darkModeSeen);
    }
}
