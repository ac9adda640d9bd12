// Stand-in for the support library's base activity, which is not served under this name: a plain
// platform Activity.
package ui;

import android.app.Activity;

public class ActivityBase extends Activity {
}
