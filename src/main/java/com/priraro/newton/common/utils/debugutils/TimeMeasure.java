/*
 * Times intervals by string key: startClock records the current millisecond clock, and stopClock
 * returns the seconds elapsed since then, or 0 if that key was never started.
 */
package com.priraro.newton.common.utils.debugutils;

import java.util.HashMap;

public class TimeMeasure {

	private static HashMap<String, Long> timers;

	public static void startClock(String key) {
		if (timers == null)
			timers = new HashMap<String, Long>();
        timers.put(key, System.currentTimeMillis());
	}
	public static float stopClock(String key) {
		if (timers == null || !timers.containsKey(key))
            return 0;
		return (System.currentTimeMillis() - timers.get(key)) / 1000.0f;
	}

}
