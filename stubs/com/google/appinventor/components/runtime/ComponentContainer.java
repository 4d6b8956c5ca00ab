// Stand-in for App Inventor's runtime, which no registry serves: only what AdvStatusBarTools uses.
package com.google.appinventor.components.runtime;

import android.app.Activity;

/** What a component is built in: the screen, and the Activity that is its context. */
public interface ComponentContainer {
    Activity $context();

    Form $form();
}
