/*
 * Checks ARThread's frame loop using a panel whose checkForWinners counts frames and whose onDraw
 * draws nothing. The test requires frames at no more than one per 25 ms, none while paused, more
 * after unpausing, and the thread ending once setRunning(false) is called.
 */
package com.cyvirix.absoluterecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ARThreadTest
{
	@Test
	public void framesComeAbout30MsApartHoldWhilePausedAndEndWithTheLoop() throws Exception
	{
		final AtomicInteger frames = new AtomicInteger();
		ARPanel panel = new ARPanel(RuntimeEnvironment.getApplication()) {
			@Override
			public void checkForWinners() {
				frames.incrementAndGet();
			}

			@Override
			public void onDraw(Canvas canvas) {
			}
		};
		ARThread thread = new ARThread(panel);
		long start = System.currentTimeMillis();
		thread.setRunning(true);
		thread.start();
		Thread.sleep(600);
		int drawn = frames.get();
		long elapsed = System.currentTimeMillis() - start;
		// For example, 600 ms of running allows at most 24 frames.
		assertTrue(drawn + " frames in " + elapsed + " ms", drawn > 0 && drawn <= elapsed / 25);
		
		thread.Pause(true);
		// The 100 ms wait lets a frame already under way finish before the count is taken.
		Thread.sleep(100);
		drawn = frames.get();
		Thread.sleep(200);
		assertEquals(drawn, frames.get());
		thread.Pause(false);
		Thread.sleep(200);
		assertTrue(frames.get() > drawn);
		
		thread.setRunning(false);
		thread.join(1000);
		assertFalse(thread.isAlive());
	}
}
