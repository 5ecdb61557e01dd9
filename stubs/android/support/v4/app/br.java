// Stand-in for the support library's big-text notification style: hands on to
// android.app.Notification.BigTextStyle.
package android.support.v4.app;

import android.app.Notification;

public class br extends Notification.BigTextStyle {
}
