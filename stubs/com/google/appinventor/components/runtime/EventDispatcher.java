// Stand-in for App Inventor's runtime, which no registry serves: only what AdvStatusBarTools uses.
package com.google.appinventor.components.runtime;

/** Hands a component's event, with its name and arguments, to the screen that owns the component. */
public final class EventDispatcher {
    private EventDispatcher() {
    }

    public static void dispatchEvent(AndroidNonvisibleComponent component, String eventName, Object... args) {
        component.form.dispatchEvent(component, eventName, args);
    }
}
