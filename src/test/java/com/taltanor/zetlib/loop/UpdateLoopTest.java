/*
 * Tests UpdateLoop with loops whose initializer and callback append events to a shared list, then
 * checks the order, the counts and the timing getters after fixed wall-clock runs. loop(...) must
 * set the field before the loop starts, because record tags any event not raised on that thread.
 */
package com.taltanor.zetlib.loop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class UpdateLoopTest {

	@Rule
	public final Timeout timeout = Timeout.seconds(10);

	/**
	 * Synchronized because the loop thread appends while the test thread reads counts.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private UpdateLoop loop;

	private UpdateLoop loop(double frequency) {
		loop = new UpdateLoop(new LoopInitializer() {
			@Override
			public void init() {
				record("init");
			}

			@Override
			public void destroy() {
				record("destroy");
			}
		}, () -> record("cycle"), frequency);
		return loop;
	}

	/** Zeichnet ein Ereignis auf, markiert, wenn es nicht im Thread des Loops geschieht. */
	private void record(String event) {
		events.add(Thread.currentThread() == loop ? event : event + " off-thread");
	}

	private int count(String event) {
		return Collections.frequency(events, event);
	}

	/**
	 * join waits for the thread to end, so destroy has been recorded before any assertion runs.
	 */
	private void run(UpdateLoop loop, long millis) throws InterruptedException {
		loop.setRunning(true);
		Thread.sleep(millis);
		loop.setRunning(false);
		loop.join();
	}

	@Test
	public void runsInitOnceThenPacedCycles() throws Exception {
		run(loop(50), 200);
		assertEquals("init", events.get(0));
		assertEquals(1, count("init"));
		int cycles = count("cycle");
		// 50 Hz gives 20 ms cycles, about 10 in 200 ms; the bounds allow for scheduling slack.
		assertTrue("cycles: " + cycles, cycles >= 4 && cycles <= 16);
	}

	@Test
	public void stopEndsThreadAfterCycleAndDestroysOnce() throws Exception {
		loop(100).setRunning(true);
		Thread.sleep(50);
		assertTrue(loop.setRunning(false));
		loop.join();
		assertFalse(loop.isRunning());
		assertEquals(1, count("destroy"));
		assertEquals("destroy", events.get(events.size() - 1));
		// A second stop reports no change, and a finished thread cannot be started again.
		assertFalse(loop.setRunning(false));
		try {
			loop.setRunning(true);
			fail("an ended loop started again");
		} catch(IllegalThreadStateException expected) {
		}

		// A null initializer must not make the thread fail; any uncaught exception would be
		// recorded as error.
		UpdateLoop bare = new UpdateLoop(null, () -> { }, 100);
		bare.setUncaughtExceptionHandler((thread, e) -> events.add("error"));
		run(bare, 50);
		assertFalse(bare.isRunning());
		assertEquals(0, count("error"));

		UpdateLoop quick = new UpdateLoop(null, () -> { }, 100);
		quick.setRunning(true);
		assertFalse(quick.setRunning(true));
		assertTrue(quick.setRunning(false));
		quick.join();
	}

	@Test
	public void targetFrequencyChangesPace() throws Exception {
		assertEquals(50, loop(50).setTargetFrequency(60), 0);
		// 1000 / 60 is 16.67 ms, which is expected to be truncated to 16.
		assertEquals(16, loop.getTargetCycleDuration());
		loop.setTargetFrequency(100);
		loop.setRunning(true);
		Thread.sleep(300);
		int fast = count("cycle");
		loop.setTargetFrequency(20);
		Thread.sleep(300);
		int slow = count("cycle") - fast;
		loop.setRunning(false);
		loop.join();
		// 100 Hz against 20 Hz should give about five times as many cycles; only twice as many is
		// required.
		assertTrue(fast + " vs " + slow, fast > 2 * slow);
	}

	@Test
	public void timingReadInsideCycle() throws Exception {
		loop = new UpdateLoop(null, () -> {
			// Inside a cycle, the last duration should equal the gap between the two start times,
			// and delta should equal the target duration over that gap.
			long duration = loop.getCurrentCycleStartTime() - loop.getLastCycleStartTime();
			boolean matches = loop.getLastCycleDuration() == duration
					&& loop.getLastDelta() == (double) loop.getTargetCycleDuration() / duration;
			record(matches ? "cycle" : "mismatch");
		}, 50);
		run(loop, 150);
		assertTrue(count("cycle") > 2);
		assertEquals(0, count("mismatch"));
	}

	@Test
	public void progressWithinLastCycle() throws Exception {
		run(loop(50), 100);
		long start = loop.getCurrentCycleStartTime();
		// At 50 Hz a cycle targets 20 ms, so 5 ms in is 0.25; earlier times clamp to 0, later ones
		// to 1.
		assertEquals(0.25, loop.getCycleProgress(start + 5), 1e-9);
		assertEquals(0, loop.getCycleProgress(start - 5), 0);
		assertEquals(1, loop.getCycleProgress(start + 50), 0);
	}

	@Test
	public void currentFrequencyMeasuredNearTarget() throws Exception {
		run(loop(20), 300);
		double frequency = loop.getCurrentFrequency();
		assertTrue("frequency: " + frequency, frequency >= 10 && frequency <= 25);
	}

}
