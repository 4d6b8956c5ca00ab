// Stand-in for App Inventor's runtime, which no registry serves: only what AdvStatusBarTools uses.
package com.google.appinventor.components.runtime;

import android.app.Activity;

/** The screen: an Activity that is its own container. An app's screen overrides dispatchEvent to handle events. */
public class Form extends Activity implements ComponentContainer {
    @Override
    public Activity $context() {
        return this;
    }

    @Override
    public Form $form() {
        return this;
    }

    /**
     * Empty in this stub; App Inventor's Form runs the app's handler for the event.
     */
    public void dispatchEvent(AndroidNonvisibleComponent component, String eventName, Object[] args) {
    }
}
