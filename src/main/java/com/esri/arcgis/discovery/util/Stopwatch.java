/*
 * Wall-clock interval timer: elapsedTime is the last stop minus the last start, in milliseconds.
 */
package com.esri.arcgis.discovery.util;

// Measures milliseconds between startMillis() and stopMillis().
public class Stopwatch {

	private long start;
	private long stop;

	public void startMillis() {
		start = System.currentTimeMillis();
	}

	public void stopMillis() {
		stop = System.currentTimeMillis();
	}

	public long elapsedTime() {
		return stop - start;
	}
}
