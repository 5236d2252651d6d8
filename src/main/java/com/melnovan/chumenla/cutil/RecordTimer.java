/*
 * Keeps one shared counter that a java.util.Timer raises once a second after start. Reaching the
 * limit, or a call to stop, cancels the timer and calls onStop once.
 */
package com.melnovan.chumenla.cutil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Counts the seconds of a recording from "from" up to "to"; reports each second and the stop on
 * the timer thread.
 */
public class RecordTimer {

	public interface RecordListener {
		void onProgress(long second);

		void onStop();
	}

	private static RecordTimer instance;

	private Timer timer;
	private long second;
	private RecordListener listener;

	public static synchronized RecordTimer getInstance() {
		if (instance == null) {
			instance = new RecordTimer();
		}
		return instance;
	}

	public void setListener(RecordListener listener) {
		this.listener = listener;
	}

	/**
	 * Restarting cancels any running timer without calling onStop. The first tick comes one second
	 * later, so start(0, 3) reports 1, 2 and 3 and then stops.
	 */
	public synchronized void start(long from, final long to) {
		if (timer != null) {
			timer.cancel();
		}
		second = from;
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				synchronized (RecordTimer.this) {
					// A task that still fires after stop has cleared the timer returns without
					// counting.
					if (timer == null) {
						return;
					}
					second++;
					if (listener != null) {
						listener.onProgress(second);
					}
					if (second >= to) {
						stop();
					}
				}
			}
		}, 1000, 1000);
	}

	/**
	 * The null check stops onStop from firing twice when the limit is reached and a caller also
	 * calls stop.
	 */
	public synchronized void stop() {
		if (timer == null) {
			return;
		}
		timer.cancel();
		timer = null;
		if (listener != null) {
			listener.onStop();
		}
	}
}
