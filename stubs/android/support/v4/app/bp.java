// Stand-in for the support library's notification builder: hands on to
// android.app.Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

@SuppressWarnings("deprecation")
public class bp {

    private final Notification.Builder builder;

    public bp(Context context) {
        builder = new Notification.Builder(context);
    }

    public bp a(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    public bp b(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    public bp c(CharSequence info) {
        builder.setContentInfo(info);
        return this;
    }

    public bp a(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    public bp a(boolean ongoing) {
        builder.setOngoing(ongoing);
        return this;
    }

    public bp a(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    public bp a(br style) {
        builder.setStyle(style);
        return this;
    }

    public Notification a() {
        return builder.build();
    }
}
