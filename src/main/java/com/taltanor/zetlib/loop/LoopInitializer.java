package com.taltanor.zetlib.loop;

/**
 * Bereitet einen {@link Loop} vor und räumt nach ihm auf.
 */
public interface LoopInitializer {

	/**
	 * Wird vor dem ersten Zyklus im Thread des Loops aufgerufen.
	 */
	void init();

	/**
	 * Wird nach dem letzten Zyklus aufgerufen, sobald der Loop gestoppt ist.
	 */
	void destroy();

}
