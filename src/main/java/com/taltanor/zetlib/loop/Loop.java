package com.taltanor.zetlib.loop;

/**
 * Ein Loop ruft einen {@link LoopCallback} mit einer Zielfrequenz wiederholt auf
 * und gibt Auskunft über den Zeitablauf seiner Zyklen.
 */
public interface Loop {

	/**
	 * Startet oder stoppt den Loop.
	 * @return true, wenn sich der Zustand dadurch ändert
	 */
	boolean setRunning(boolean running);

	/** @return true, solange der Loop läuft */
	boolean isRunning();

	/** @return Zieldauer eines Zyklus in Millisekunden */
	long getTargetCycleDuration();

	/** @return Zielfrequenz in Zyklen pro Sekunde */
	double getTargetFrequency();

	/**
	 * Setzt die Zielfrequenz in Zyklen pro Sekunde.
	 * @return die vorherige Zielfrequenz
	 */
	double setTargetFrequency(double frequency);

	/** @return Startzeit des letzten Zyklus in Millisekunden */
	long getLastCycleStartTime();

	/** @return Dauer des letzten Zyklus in Millisekunden */
	long getLastCycleDuration();

	/** @return Zieldauer geteilt durch die Dauer des letzten Zyklus */
	double getLastDelta();

	/** @return Startzeit des aktuellen Zyklus in Millisekunden */
	long getCurrentCycleStartTime();

	/**
	 * @param time Zeitstempel in Millisekunden
	 * @return Fortschritt im aktuellen Zyklus zu diesem Zeitpunkt, von 0 bis 1
	 */
	double getCycleProgress(long time);

	/** @return gemessene Frequenz in Zyklen pro Sekunde */
	double getCurrentFrequency();

}
