// Stand-in for the support library's app-compat activity: hands on to android.app.Activity.
package android.support.v7.a;

import android.app.Activity;

public class u extends Activity {
}
