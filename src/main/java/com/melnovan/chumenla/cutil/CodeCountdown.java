/*
 * Runs a per-second countdown on the main thread. start runs the first tick at once; each tick
 * then reports the remaining seconds and reposts itself one second later, until the count reaches
 * 0 and onFinish is called. All state lives in one shared instance, so a new listener picks up a
 * running count.
 */
package com.melnovan.chumenla.cutil;

import android.os.Handler;
import android.os.Looper;

/**
 * 验证码倒计时：每秒回调剩余秒数，到 0 时回调 onFinish。单例，界面重建后重设监听即可继续。
 */
public class CodeCountdown {

	public interface CountdownListener {
		void onTick(long sec);

		void onFinish();
	}

	private static CodeCountdown instance;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private CountdownListener listener;
	private long remaining;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (remaining <= 0) {
				// With no listener set, ticks still run and the count still drops; only the
				// callbacks are skipped.
				if (listener != null) {
					listener.onFinish();
				}
				return;
			}
			if (listener != null) {
				listener.onTick(remaining);
			}
			remaining--;
			handler.postDelayed(this, 1000);
		}
	};

	public static synchronized CodeCountdown getInstance() {
		if (instance == null) {
			instance = new CodeCountdown();
		}
		return instance;
	}

	public void setListener(CountdownListener listener) {
		this.listener = listener;
	}

	public void start(long seconds) {
		// Removing the pending tick first stops a restart from running two chains at once. For
		// example, start(3) reports 3, 2 and 1, then calls onFinish about three seconds later.
		handler.removeCallbacks(tick);
		remaining = seconds;
		tick.run();
	}
}
