package com.zalnovel.come.jobs;

import android.os.SystemClock;
import com.zalnovel.come.TestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
public class PlayClockProbeTest {
	@Test
	public void probe() throws Exception {
		long a = SystemClock.elapsedRealtime();
		TestSupport.settle(2000);
		long b = SystemClock.elapsedRealtime();
		System.out.println("PROBE " + a + " " + b + " " + LooperMode.Mode.class + " " + org.robolectric.annotation.LooperMode.Mode.PAUSED);
	}
}
