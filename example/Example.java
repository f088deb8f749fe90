/*
 * Demonstrates the loop lifecycle: it starts a 10 Hz loop that prints each cycle, doubles the
 * frequency mid-run, stops and joins the loop, then prints the timing values left from the final
 * cycle.
 */
import com.taltanor.zetlib.loop.LoopInitializer;
import com.taltanor.zetlib.loop.UpdateLoop;

/**
 * Beispiel: startet einen Update Loop, ändert seine Frequenz und stoppt ihn wieder.
 */
public class Example {

	public static void main(String[] args) throws InterruptedException {
		LoopInitializer initializer = new LoopInitializer() {
			@Override
			public void init() {
				System.out.println("init");
			}

			@Override
			public void destroy() {
				System.out.println("destroy");
			}
		};
		UpdateLoop loop = new UpdateLoop(initializer, () -> System.out.println("cycle"), 10);
		loop.setRunning(true);
		Thread.sleep(300);
		// Returns the old target, 10, while the running loop switches to 20 Hz.
		double previous = loop.setTargetFrequency(20);
		System.out.println("frequency " + previous + " -> " + loop.getTargetFrequency() + " Hz");
		Thread.sleep(300);
		loop.setRunning(false);
		loop.join();
		System.out.println("delta: " + loop.getLastDelta());
		System.out.println("last cycle duration: " + loop.getLastCycleDuration() + " ms");
		System.out.println("measured frequency: " + loop.getCurrentFrequency() + " Hz");
		// Going by the ratio the tests expect, 10 ms into a 50 ms cycle at 20 Hz gives 0.2.
		System.out.println("progress 10 ms into the last cycle: " + loop.getCycleProgress(loop.getCurrentCycleStartTime() + 10));
	}

}
