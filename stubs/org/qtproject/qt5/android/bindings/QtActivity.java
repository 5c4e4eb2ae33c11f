// Stand-in for the Qt program's launcher activity (Qt for Android), which can't be had here:
// a plain Activity, so the app starts and its notifications have a screen to open.
package org.qtproject.qt5.android.bindings;

import android.app.Activity;

/**
 * Adds nothing to a plain Activity, so no Qt runtime is started.
 */
public class QtActivity extends Activity {
}
