/*
 * Runs a wrapped task on a Handler's thread and blocks the caller until the task finishes or the
 * timeout passes. run() sets mDone under this object's monitor and wakes waiters even if the task
 * throws, while postAndWait waits on that same monitor.
 */
package com.oblatix.mediarecoder.video;

import android.os.Handler;
import android.os.SystemClock;

public class RenderBlockingRunnable implements Runnable
{
	private final Runnable mTask;
	private boolean mDone;


	// Public methods
	//
	public RenderBlockingRunnable(Runnable task) {
		mTask = task;
	}


	public boolean postAndWait(Handler handler, long timeout) {
		if (!handler.post(this)) {
			return false;
		}

		synchronized (this) {
			if (timeout > 0) {
				final long expiration = SystemClock.uptimeMillis() + timeout;
				while (!mDone) {
					long delay = expiration - SystemClock.uptimeMillis();
					// Returning false here leaves the task posted, so it may still run after the
					// caller has given up.
					if (delay <= 0) {
						return false; // timeout
					}
					try {
						wait(delay);
					} catch (InterruptedException ex) {

					}
				}
			} else {

				while (!mDone) {
					try {
						wait();
					} catch (InterruptedException ex) {

					}
				}
			}
		}

		return true;
	}


	// from interface Runnable
	//
	@Override
	public void run() {
		try {
			mTask.run();
		}
		finally
		{
			synchronized (this) {
				mDone = true;
				notifyAll();
			}
		}
	}

}
