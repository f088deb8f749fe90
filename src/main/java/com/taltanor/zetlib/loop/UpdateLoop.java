package com.taltanor.zetlib.loop;

/**
 * Ein Update Loop ist ein {@link Thread} der wiederholt {@link LoopCallback#onCycle()}
 * aufruft, so dass der Thread pro Sekunde so oft wie es die Frequenz vorgibt gestartet wird.
 */
public class UpdateLoop extends Thread implements Loop {

	private final LoopInitializer initializer;
	private final LoopCallback callback;
	
	private static final long SECOND = 1000L;
	
	private boolean initialized = false;
	private volatile boolean running = false;
	private boolean stop = false;
	
	private double targetFrequency;
	private long targetCycleDuration;
	
	private long cycleStartTime;
	private long processFinishTime;
	private long processDuration;
	private long sleepDuration;
	private double delta;
	
	private long lastCycleStartTime;
	private long lastCycleDuration;

	/**
	 * Erzeugt einen neuen Update Loop mit dem {@link LoopCallback}
	 * der periodisch in einem Thread aufgerufen werden soll.
	 * {@link #run()} startet den {@link LoopCallback} mit der übergebenen Frequenz.
	 * Der Loop kann mit {@link #setRunning(boolean)} in einem separaten
	 * Thread gestartet werden.
	 */
	public UpdateLoop(LoopInitializer initializer, LoopCallback callback, double frequency) {
		this.initializer = initializer;
		this.callback = callback;
		this.setTargetFrequency(frequency);
	}
	
	@Override
	public void run() {
		if(initializer != null && !initialized) {
			initializer.init();
			initialized = true;
		}
		
		running = true;
		
		while(running) {
			synchronized(this) {
				cycleStartTime = now();
				
				lastCycleDuration = cycleStartTime - lastCycleStartTime;
				// The first cycle's duration runs from 0, so its delta is near 0; e.g. a 20 ms
				// target after a 40 ms cycle gives 0.5.
				delta = (double) targetCycleDuration / lastCycleDuration;
			}
			
			callback.onCycle();
			
			synchronized(this) {
				processFinishTime = now();
				
				processDuration = processFinishTime - cycleStartTime;
				sleepDuration = (targetCycleDuration - processDuration);
			}
			
			// An overrunning cycle starts the next one at once, with no catch-up.
			if(sleepDuration > 0) {
				try {
					Thread.sleep(sleepDuration);
				} catch (InterruptedException e) {
					// An interrupt ends the thread here without calling destroy.
					throw new RuntimeException(e);
				}
			}
			
			synchronized(this) {
				// Set after the sleep, so the next cycle's duration includes the sleep.
				lastCycleStartTime = cycleStartTime;
				
				// Stop is honoured only at the end of a full cycle, and destroy runs on the loop
				// thread.
				if(stop) {
					running = false;
					if(initializer != null && initialized) {
						initializer.destroy();
						initialized = false;
					}
				}
			}
		}
	}
	
	/**
	 * Liest den genauen Zeitstempel in Millisekunden aus.
	 * @return Zeitstempel in Millisekunden
	 */
	private long now() {
		return System.currentTimeMillis();
	}

	@Override
	public boolean setRunning(boolean running) {
		boolean changed = this.running != running;
		if(changed) {
			if(running) {
				// A Thread can be started only once; another start() throws
				// IllegalThreadStateException.
				this.start();
				// Set here as well, so a call right after start sees the loop running.
				this.running = true;
			} else {
				synchronized(this) {
				this.stop = true;
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean isRunning() {
		return this.running;
	}

	@Override
	public synchronized long getTargetCycleDuration() {
		return targetCycleDuration;
	}

	@Override
	public synchronized double getTargetFrequency() {
		return targetFrequency;
	}

	@Override
	public synchronized double setTargetFrequency(double frequency) {
		double prev = this.targetFrequency;
		this.targetFrequency = frequency;
		// Truncated to whole milliseconds: 60 Hz gives 1000 / 60 = 16.67, stored as 16 ms.
		this.targetCycleDuration = (long) (SECOND / frequency);
		return prev;
	}

	@Override
	public synchronized long getLastCycleStartTime() {
		return lastCycleStartTime;
	}

	@Override
	public synchronized long getLastCycleDuration() {
		return lastCycleDuration;
	}

	@Override
	public synchronized double getLastDelta() {
		return delta;
	}

	@Override
	public synchronized long getCurrentCycleStartTime() {
		return cycleStartTime;
	}

	@Override
	public synchronized double getCycleProgress(long time) {
		// Clamped to 0..1; e.g. 5 ms into a 20 ms cycle gives 0.25.
		double progress = (double) (time - cycleStartTime) / targetCycleDuration;
		if(progress < 0) {
			progress = 0;
		}
		if(progress > 1) {
			progress = 1;
		}
		return progress;
	}

	@Override
	public synchronized double getCurrentFrequency() {
		return (double) SECOND / lastCycleDuration;
	}

}
