package com.taltanor.zetlib.loop;

/**
 * Wird von einem {@link Loop} periodisch aufgerufen.
 */
public interface LoopCallback {

	/**
	 * Wird einmal pro Zyklus im Thread des Loops aufgerufen.
	 */
	void onCycle();

}
