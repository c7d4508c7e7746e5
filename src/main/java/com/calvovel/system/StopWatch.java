/*
 * Measures wall-clock time between start and stop, or up to now while it is running.
 */
package com.calvovel.system;

//Basic util for timing, doesn't do any pausing
public class StopWatch {
	private long startTime = 0;
	private long stopTime = 0;
	private boolean running = false;

	public StopWatch(boolean startNow){
		if(startNow){
			start();
		}
	}

	public StopWatch(){
		this(false);
	}

	public void start() {
		startTime = System.currentTimeMillis();
		// Calling start again resets the start time, so earlier time is not added up.
		running = true;
	}

	public void stop() {
		stopTime = System.currentTimeMillis();
		running = false;
	}

	public long getElapsedMillis() {
		// While running, it measures up to now; after stop, it returns the frozen interval. A
		// watch never started returns 0.
		if (running) {
			return System.currentTimeMillis() - startTime;
		}
		else {
			return stopTime - startTime;
		}
	}
	
	public float getElapsedSeconds(){
		// For example, 1500 ms gives 1.5 seconds.
		return getElapsedMillis()/1000.0f;
	}

}
