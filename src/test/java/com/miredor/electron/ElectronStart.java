package com.miredor.electron;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

/**
 * The start: runs Electron in Robolectric as a user would, with the Google Form's stand-in
 * (MockWebServer) at form.server. Options (-D): status (2 charging, 3 discharging, 5 full; 3),
 * level (80), current (CURRENT_NOW in µA; -350000), seconds (8), offline (false: true runs a
 * first session with the form stand-in down, then a second one with it up).
 * Not run by the test command: see README.md.
 */
public class ElectronStart extends Host {

    @Test
    public void start() throws Exception {
        battery(Integer.getInteger("status", 3), Integer.getInteger("level", 80), Long.getLong("current", -350000L));
        open();
        print("Opened");
        if (!activity.toggleButton.isEnabled()) {
            run(5500);
            print("After calibration");
        }
        boolean offline = Boolean.getBoolean("offline");
        int port = form.getPort();
        if (offline) {
            form.shutdown();
            System.out.println("Form stand-in stopped");
        }
        session();
        if (offline) {
            startForm(port);
            System.out.println("Form stand-in started again");
            session();
        }
    }

    void session() throws Exception {
        press();
        run(Integer.getInteger("seconds", 8) * 1000L);
        print("Running");
        press();
        run(1000);
        print("Stopped");
        RecordedRequest request;
        while ((request = form.takeRequest(1, TimeUnit.SECONDS)) != null) {
            System.out.println("Form received " + request.getPath() + ":\n  "
                    + URLDecoder.decode(request.getBody().readUtf8(), "UTF-8").replace("&", "\n  "));
        }
        String temp = file("temp.txt");
        System.out.println("temp.txt: " + (temp == null ? "(none)" : temp));
    }

    void print(String title) {
        System.out.println("== " + title);
        System.out.println("  button: " + activity.toggleButton.getText() + (activity.toggleButton.isEnabled() ? "" : " (disabled)"));
        System.out.println("  " + activity.statsView.getText());
        System.out.println("  current " + activity.currentView.getText() + ", average " + activity.averageView.getText()
                + ", min " + activity.minView.getText() + ", max " + activity.maxView.getText());
        System.out.println("  capacity " + activity.capacityView.getText() + ", rate " + activity.rateView.getText()
                + ", time " + activity.timeView.getText() + ", screen on " + activity.sotView.getText());
        System.out.println("  plot points: " + activity.series.size());
        Notification notification = notification();
        System.out.println("  notification: " + (notification == null ? "(none)"
                : shadowOf(notification).getContentTitle() + " | " + shadowOf(notification).getContentText()
                + " | " + notification.extras.getCharSequence(Notification.EXTRA_INFO_TEXT)));
    }
}
