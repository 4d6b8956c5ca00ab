package com.MiroRix.AdvStatusBarTools;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.Window;

import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.Form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvStatusBarToolsTest {

    /** An app's screen: it records each event it receives. */
    public static class Screen extends Form {
        final List<String> events = new ArrayList<>();

        @Override
        public void dispatchEvent(AndroidNonvisibleComponent component, String eventName, Object[] args) {
            events.add(eventName + Arrays.toString(args));
        }
    }

    private Screen screen;
    private Window window;
    private AdvStatusBarTools tools;

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(Screen.class).setup().get();
        window = screen.getWindow();
        tools = new AdvStatusBarTools(screen);
    }

    @Test
    public void statusBarColorHexReachesTheWindow() {
        tools.SetStatusBarColorHex("#FF0000");
        assertEquals(Color.RED, window.getStatusBarColor());
        assertEquals(Color.RED, tools.LastStatusBarColor());
    }
}
