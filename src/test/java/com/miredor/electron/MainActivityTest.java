package com.miredor.electron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.os.BatteryManager;
import android.widget.Button;
import android.widget.TextView;

import com.androidplot.xy.BoundaryMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Host.battery(app, BatteryManager.BATTERY_STATUS_DISCHARGING, 80, -350000);
        Host.androidId(app, "test-id");
    }

    @Test
    public void opensTheMainScreen() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        for (int id : new int[] {R.id.current2, R.id.average2, R.id.min2, R.id.max2}) {
            assertEquals("-- mA", ((TextView) activity.findViewById(id)).getText().toString());
        }
        Button button = activity.findViewById(R.id.button1);
        assertEquals(1, button.getTag());
        assertEquals(BoundaryMode.FIXED, activity.plot.rangeMode);
        assertEquals(450, activity.plot.rangeMax);
        assertNotNull(activity.plot.series.get(activity.series));
    }
}
