// Stand-in for the support library's local broadcast manager: hands on to the framework's
// broadcasts on the application context.
package android.support.v4.b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class o {

    private static o instance;
    private final Context context;

    private o(Context contextIn) {
        context = contextIn;
    }

    public static synchronized o a(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new o(context.getApplicationContext());
        }
        return instance;
    }

    public void a(BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter);
    }

    public void a(BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }

    public void a(Intent intent) {
        context.sendBroadcast(intent);
    }
}
