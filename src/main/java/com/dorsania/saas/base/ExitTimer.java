/*
 * Runs a one-shot callback after a delay in seconds on a background Timer thread, then cancels
 * that timer so its thread ends; a null listener just lets it expire.
 */
package com.dorsania.saas.base;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Description 启应用超时
 * 
 * 
 */
public class ExitTimer {
	private Timer timer;
	private OnExitListener listener;

	public ExitTimer(int seconds, OnExitListener listener) {
		this.listener = listener;
		timer = new Timer();
		timer.schedule(new ExitTimerTask(), seconds * 1000);
	}

	class ExitTimerTask extends TimerTask {
		@Override
		public void run() {
			if (listener != null) {
				listener.onExit();
			}
			timer.cancel();
		}
	}

	public interface OnExitListener {
		public void onExit();
	}
}
