package com.miredor.electron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.BatteryManager;

import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.Callable;

public class UploadTest extends Host {

    @Before
    public void openDischarging() {
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 80, -350000);
        open();
    }

    /** Waits for a background upload to bring about the condition. */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    @Test
    public void failedUploadIsKeptAndTheNextUploadSendsItFirst() throws Exception {
        press();
        run(4500);
        int port = form.getPort();
        form.shutdown();
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 80, 500000);
        await(() -> !file("temp.txt").isEmpty());
        String queued = file("temp.txt");
        assertTrue(queued, queued.matches("entry\\.812463456=robolectric&[^\n]*&entry\\.1591761559=3&[^\n]*\n"));

        startForm(port);
        press();
        assertEquals(queued.trim(), nextBody());
        assertTrue(nextBody().contains("&entry.1591761559=2&"));
        await(() -> file("temp.txt").isEmpty());
    }

    @Test
    public void pendingFlushSendsTheQueueWhileFlagsIsZero() throws Exception {
        write("temp.txt", "entry.1=a\nentry.1=b\n");
        int port = form.getPort();
        form.shutdown();
        press();
        ForegroundService s = service.get();
        // The first flush, 3 s into sampling, finds the form down and keeps the queue.
        idle(6100);
        Thread.sleep(1000);
        assertEquals(0, s.flags);
        assertEquals("entry.1=a\nentry.1=b\n", file("temp.txt"));

        startForm(port);
        idle(3000);
        assertEquals("entry.1=a", nextBody());
        assertEquals("entry.1=b", nextBody());
        await(() -> s.flags == 1);
        assertEquals("", file("temp.txt"));
    }

    @Test
    public void sessionUnderThreeSecondsIsNeitherSentNorKept() throws Exception {
        press();
        idle(4500);
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 80, 500000);
        press();
        Thread.sleep(1000);
        assertEquals(0, form.getRequestCount());
        assertEquals("", file("temp.txt"));
    }
}
