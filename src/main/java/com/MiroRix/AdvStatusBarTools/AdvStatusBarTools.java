/*
 * Controls the host Activity's status and navigation bars for an App Inventor app: visibility,
 * colors, icon tint, gradients and timed color pulses. The constructor captures the window and its
 * decor view, records the bar colors present at creation and the current night mode, and registers
 * a configuration listener that raises SystemThemeChanged. Each block-facing method writes window
 * flags and colors or the decor view's system UI flags, then updates the tracked fields that the
 * getter properties report. Visibility methods end by firing VisibilityChanged, and overlapping
 * pulses share a counter and a captured color through a Handler.
 */
package com.MiroRix.AdvStatusBarTools;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.SimpleEvent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.annotations.UsesLibraries;
import com.google.appinventor.components.annotations.UsesPermissions;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.EventDispatcher;

@DesignerComponent(
    version = 1,
    category = ComponentCategory.EXTENSION,
    description = "Advanced Status Bar and Navigation Bar Tools with extensive customization options. Supports both hex colors and built-in color blocks. All angle parameters require number blocks.",
    nonVisible = true,
    iconName = "https://icons.example/ic-extension.png"
)
@SimpleObject(external = true)
@UsesLibraries(libraries = "")
@UsesPermissions(permissionNames = "android.permission.WRITE_SECURE_SETTINGS")
public class AdvStatusBarTools extends AndroidNonvisibleComponent {
    
    private static final String LOG_TAG = "AdvStatusBarTools";
    
    /**
     * Both activity and context hold the same object taken from the container; context is used for
     * resources and callbacks, activity only to reach the window.
     */
    private Activity activity;
    private Context context;
    /**
     * Captured once in the constructor; every later method reuses this window and decor view
     * instead of looking them up again.
     */
    private Window window;
    private View decorView;
    
    // State tracking
    private boolean isStatusBarVisible = true;
    /**
     * These flags record what this component last requested; they are never read back from the
     * window, so bar changes made by other code or by the system are not reflected.
     */
    private boolean isNavBarVisible = true;
    /**
     * Set from the configuration at creation and afterwards only by SystemThemeChanged.
     */
    private boolean isDarkMode = false;
    
    // Last used colors
    private int lastStatusBarColor;
    /**
     * Updated by the Set color methods and by the gradient helper, but not by the Reset,
     * Transparent or pulse methods.
     */
    private int lastNavBarColor;
    
    // Colors at creation, used for reset functionality
    private int originalStatusBarColor;
    /**
     * Never changed after the constructor, so Reset returns to the creation color however many
     * changes came in between.
     */
    private int originalNavBarColor;
    
    // Pulses still waiting to restore, and the color they restore
    private int pendingPulses = 0;
    /**
     * Meaningful only while pendingPulses is above zero; the next pulse that starts from zero
     * overwrites it.
     */
    private int pulseOriginalColor;
    
    // Handler for timed effects
    private Handler handler = new Handler();
    
    public AdvStatusBarTools(ComponentContainer container) {
        super(container.$form());
        this.activity = container.$context();
        this.context = container.$context();
        this.window = activity.getWindow();
        this.decorView = window.getDecorView();
        
        // Store original colors
        this.lastStatusBarColor = window.getStatusBarColor();
        this.lastNavBarColor = window.getNavigationBarColor();
        // These copies are taken before any method can touch the bars, so they hold the colors the
        // theme gave the window.
        this.originalStatusBarColor = lastStatusBarColor;
        this.originalNavBarColor = lastNavBarColor;
        
        // Detect current theme mode
        int nightMode = context.getResources().getConfiguration().uiMode & 
                       android.content.res.Configuration.UI_MODE_NIGHT_MASK;
        // Masking uiMode keeps only the night bits, so UI_MODE_NIGHT_NO and
        // UI_MODE_NIGHT_UNDEFINED both count as light mode.
        this.isDarkMode = (nightMode == android.content.res.Configuration.UI_MODE_NIGHT_YES);

        // Listen for system theme changes
        context.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(android.content.res.Configuration newConfig) {
                boolean dark = (newConfig.uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK)
                    == android.content.res.Configuration.UI_MODE_NIGHT_YES;
                // Comparing with the stored flag filters out configuration changes that leave
                // night mode alone, such as rotation; SystemThemeChanged then stores the new
                // value, so the same mode is not reported twice.
                if (dark != isDarkMode) {
                    SystemThemeChanged(dark);
                }
            }

            @Override
            public void onLowMemory() {
            }
        });
    }
    
    @SimpleFunction(description = "Enable immersive sticky mode (full screen with swipe to show bars)")
    public void EnableImmersiveStickyMode() {
        // IMMERSIVE_STICKY has effect only together with FULLSCREEN or HIDE_NAVIGATION, and the
        // LAYOUT flags keep content laid out as if the bars were hidden so it does not shift when
        // the user swipes them back in.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
        // Both bars are marked hidden before the event fires, so handlers reading the properties
        // see the new state.
        isStatusBarVisible = false;
        isNavBarVisible = false;
        VisibilityChanged();
    }

    //--- Bar Heights and State ---//
    
    @SimpleFunction(description = "Get status bar height in pixels")
    public int GetStatusBarHeight() {
        int result = 0;
        // getIdentifier looks the system dimension up by name at run time and returns 0 when it is
        // not found, which leaves the result at 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    
    @SimpleFunction(description = "Get navigation bar height in pixels")
    public int GetNavigationBarHeight() {
        int result = 0;
        // getRootWindowInsets returns null while the view is not yet attached to a window, which
        // is when the resource fallback is used.
        WindowInsets insets = decorView.getRootWindowInsets();
        if (insets != null) {
            // Stable insets do not depend on whether the bar is currently hidden, so hiding the
            // navigation bar does not change this value.
            result = insets.getStableInsetBottom();
        } else {
            // Fall back to the system dimension when insets are not yet available
            int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }
    
    @SimpleFunction(description = "Get combined bar heights (status + navigation) in pixels")
    public int GetCombinedBarHeight() {
        // Example: a 63 px status bar and a 126 px navigation bar give 189.
        return GetStatusBarHeight() + GetNavigationBarHeight();
    }
    
    @SimpleProperty(description = "Check if status bar is currently visible")
    public boolean IsStatusBarVisible() {
        return isStatusBarVisible;
    }
    
    @SimpleProperty(description = "Check if navigation bar is currently visible")
    public boolean IsNavigationBarVisible() {
        return isNavBarVisible;
    }
    
    @SimpleProperty(description = "Check if system is in dark mode")
    public boolean IsDarkMode() {
        return isDarkMode;
    }
    
    @SimpleProperty(description = "Get last used status bar color")
    public int LastStatusBarColor() {
        return lastStatusBarColor;
    }
    
    @SimpleProperty(description = "Get last used navigation bar color")
    public int LastNavigationBarColor() {
        return lastNavBarColor;
    }

    //--- Status Bar Functions ---//
    
    @SimpleFunction(description = "Show the status bar")
    public void ShowStatusBar() {
        // Both the window flag and SYSTEM_UI_FLAG_FULLSCREEN, set by EnableImmersiveStickyMode,
        // are cleared.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        decorView.setSystemUiVisibility(
            decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_FULLSCREEN);
        isStatusBarVisible = true;
        VisibilityChanged();
    }
    
    @SimpleFunction(description = "Hide the status bar")
    public void HideStatusBar() {
        // Only the window flag is set; a SYSTEM_UI_FLAG_FULLSCREEN left by immersive mode stays
        // until ShowStatusBar clears it.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        isStatusBarVisible = false;
        VisibilityChanged();
    }
    
    @SimpleFunction(description = "Toggle status bar visibility")
    public void ToggleStatusBar() {
        // Chooses the branch from the tracked field, not from the window's actual state.
        if (isStatusBarVisible) {
            HideStatusBar();
        } else {
            ShowStatusBar();
        }
    }
    
    @SimpleFunction(description = "Set status bar color using built-in color block")
    public void SetStatusBarColor(int color) {
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the window to paint the bar with the
        // color given to setStatusBarColor.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        lastStatusBarColor = color; // Update stored color
    }
    
    @SimpleFunction(description = "Set status bar color with hex value (e.g. \"#FF0000\")")
    public void SetStatusBarColorHex(String colorHex) {
        try {
            // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB and throws on text it
            // cannot parse; since parsing comes first, a bad string only logs and leaves both the
            // bar and lastStatusBarColor unchanged.
            int color = Color.parseColor(colorHex);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            lastStatusBarColor = color; // Update stored color
        } catch (Exception e) {
            Log.e(LOG_TAG, "Invalid color value: " + colorHex);
        }
    }
    
    @SimpleFunction(description = "Make status bar transparent")
    public void MakeStatusBarTransparent() {
        window.setStatusBarColor(Color.TRANSPARENT);
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // The layout flags are OR-ed in so content draws under the bar. lastStatusBarColor is not
        // updated.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | uiOptions);
    }
    
    @SimpleFunction(description = "Set status bar icons to dark")
    public void SetStatusBarIconsDark() {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR asks for dark icons suited to a light bar; below API
        // level M the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() 
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
    
    @SimpleFunction(description = "Set status bar icons to light")
    public void SetStatusBarIconsLight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() 
                & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
    
    @SimpleFunction(description = "Reset status bar to original color before modifications")
    public void ResetStatusBarColor() {
        // lastStatusBarColor is not updated, so after setting red and then resetting,
        // LastStatusBarColor still reports red.
        window.setStatusBarColor(originalStatusBarColor);
    }
    
    @SimpleFunction(description = "Set status bar gradient with color blocks (use number block for angle 0-7)")
    public void SetStatusBarGradient(int startColor, int endColor, float angle) {
        int[] colors = new int[]{startColor, endColor};
        // The cast truncates toward zero before the modulo: an angle of 9.7 becomes 9, and 9 % 8
        // gives 1.
        applyGradientEffect(colors, (int)angle % 8, true);
    }
    
    @SimpleFunction(description = "Set status bar gradient with hex colors (use number block for angle 0-7)")
    public void SetStatusBarGradientHex(String startHex, String endHex, float angle) {
        try {
            // If either string fails to parse, the exception skips the helper and no gradient is
            // applied.
            int[] colors = new int[]{Color.parseColor(startHex), Color.parseColor(endHex)};
            applyGradientEffect(colors, (int)angle % 8, true);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error creating gradient: " + e.getMessage());
        }
    }
    
    @SimpleFunction(description = "Pulse/glow effect on status bar with color block (duration in ms)")
    public void PulseStatusBar(int color, int duration) {
        pulseStatusBarEffect(color, duration);
    }
    
    @SimpleFunction(description = "Pulse/glow effect on status bar with hex color (duration in ms)")
    public void PulseStatusBarHex(String colorHex, int duration) {
        try {
            int color = Color.parseColor(colorHex);
            pulseStatusBarEffect(color, duration);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error in pulse effect: " + e.getMessage());
        }
    }

    //--- Navigation Bar Functions ---//
    
    @SimpleFunction(description = "Show the navigation bar")
    public void ShowNavigationBar() {
        // Only HIDE_NAVIGATION is cleared; other flags, such as those set by immersive mode,
        // remain as they were.
        decorView.setSystemUiVisibility(
            decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        isNavBarVisible = true;
        VisibilityChanged();
    }
    
    @SimpleFunction(description = "Hide the navigation bar")
    public void HideNavigationBar() {
        // Without an immersive flag the system clears HIDE_NAVIGATION again on the next user
        // touch.
        decorView.setSystemUiVisibility(
            decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        isNavBarVisible = false;
        VisibilityChanged();
    }
    
    @SimpleFunction(description = "Toggle navigation bar visibility")
    public void ToggleNavigationBar() {
        if (isNavBarVisible) {
            HideNavigationBar();
        } else {
            ShowNavigationBar();
        }
    }
    
    @SimpleFunction(description = "Set navigation bar color using built-in color block")
    public void SetNavigationBarColor(int color) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(color);
        lastNavBarColor = color; // Update stored color
    }
    
    @SimpleFunction(description = "Set navigation bar color with hex value (e.g. \"#FF0000\")")
    public void SetNavigationBarColorHex(String colorHex) {
        try {
            int color = Color.parseColor(colorHex);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(color);
            lastNavBarColor = color; // Update stored color
        } catch (Exception e) {
            Log.e(LOG_TAG, "Invalid color value: " + colorHex);
        }
    }
    
    @SimpleFunction(description = "Make navigation bar transparent")
    public void MakeNavigationBarTransparent() {
        window.setNavigationBarColor(Color.TRANSPARENT);
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        // LAYOUT_HIDE_NAVIGATION lets content extend under the now clear bar; lastNavBarColor is
        // left unchanged.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | uiOptions);
    }
    
    @SimpleFunction(description = "Set navigation bar icons to dark")
    public void SetNavigationBarIconsDark() {
        // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR exists only from API level O, a later check than the
        // status bar icon methods use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() 
                | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }
    
    @SimpleFunction(description = "Set navigation bar icons to light")
    public void SetNavigationBarIconsLight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() 
                & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }
    
    @SimpleFunction(description = "Reset navigation bar to original color before modifications")
    public void ResetNavigationBarColor() {
        // As with the status bar, lastNavBarColor keeps reporting the last color set, not the
        // restored one.
        window.setNavigationBarColor(originalNavBarColor);
    }
    
    @SimpleFunction(description = "Set navigation bar gradient with color blocks (use number block for angle 0-7)")
    public void SetNavigationBarGradient(int startColor, int endColor, float angle) {
        int[] colors = new int[]{startColor, endColor};
        // Passing false routes the shared helper to the navigation bar branch.
        applyGradientEffect(colors, (int)angle % 8, false);
    }
    
    @SimpleFunction(description = "Set navigation bar gradient with hex colors (use number block for angle 0-7)")
    public void SetNavigationBarGradientHex(String startHex, String endHex, float angle) {
        try {
            int[] colors = new int[]{Color.parseColor(startHex), Color.parseColor(endHex)};
            applyGradientEffect(colors, (int)angle % 8, false);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error creating gradient: " + e.getMessage());
        }
    }
    
    //--- Helper Methods ---//
    
    private void applyGradientEffect(int[] colors, int angle, boolean isStatusBar) {
        try {
            // Angle indexes the Orientation enum in declaration order
            GradientDrawable.Orientation[] orientations = GradientDrawable.Orientation.values();
            // Orientation has eight values, in order TOP_BOTTOM, TR_BL, RIGHT_LEFT, BR_TL,
            // BOTTOM_TOP, BL_TR, LEFT_RIGHT, TL_BR, so angle 2 selects RIGHT_LEFT and angle 7
            // selects TL_BR.
            GradientDrawable.Orientation orientation = orientations[angle % orientations.length];
            
            GradientDrawable gradient = new GradientDrawable(orientation, colors);
            
            // Below API level N nothing changes, including the stored color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (isStatusBar) {
                    window.setStatusBarColor(Color.TRANSPARENT);
                    // The stored color is overwritten; ResetStatusBarColor still restores the
                    // color at creation.
                    lastStatusBarColor = Color.TRANSPARENT;
                } else {
                    window.setNavigationBarColor(Color.TRANSPARENT);
                    lastNavBarColor = Color.TRANSPARENT;
                }
                // The gradient becomes the background of the whole window; making the bar
                // transparent first lets that background show through behind it.
                window.setBackgroundDrawable(gradient);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error applying gradient: " + e.getMessage());
        }
    }
    
    private void pulseStatusBarEffect(final int color, final int duration) {
        // The current color is captured when no pulse is running. A pulse that starts while
        // another is still running restores the same color, so the bar ends on the color before
        // the first pulse. lastStatusBarColor is never touched here.
        if (pendingPulses++ == 0) {
            pulseOriginalColor = window.getStatusBarColor();
        }
        final int originalColor = pulseOriginalColor;
        // The pulse color shows immediately; the restore below is what ends it.
        window.setStatusBarColor(color);
        
        // Each pulse schedules its own restore, duration milliseconds later, on the thread the
        // handler was created on.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Decrementing returns the counter to zero once the last restore runs, so the next
                // pulse captures a fresh color. Example: with a blue bar, a 500 ms red pulse at 0
                // and a 500 ms green pulse at 200 both restore blue, at 500 and at 700.
                pendingPulses--;
                window.setStatusBarColor(originalColor);
            }
        }, duration);
    }
    
    //--- Events ---//
    
    @SimpleEvent(description = "Triggered when status bar or navigation bar visibility changes")
    public void VisibilityChanged() {
        // Called directly from the visibility methods after the tracked flags change, so the event
        // runs synchronously within those calls.
        EventDispatcher.dispatchEvent(this, "VisibilityChanged");
    }
    
    @SimpleEvent(description = "Triggered when system dark/light mode changes")
    public void SystemThemeChanged(boolean isDarkMode) {
        // The field is stored before dispatch so handlers that read IsDarkMode see the new value,
        // and the listener's comparison in the constructor stops repeat reports.
        this.isDarkMode = isDarkMode;
        EventDispatcher.dispatchEvent(this, "SystemThemeChanged", isDarkMode);
    }
}
