// Stand-in for App Inventor's runtime, which no registry serves: only what AdvStatusBarTools uses.
package com.google.appinventor.components.runtime;

/** A component with no view of its own, owned by a screen. */
public abstract class AndroidNonvisibleComponent {
    protected final Form form;

    protected AndroidNonvisibleComponent(Form form) {
        this.form = form;
    }
}
