package com.telnolin.android.internal.utils;

import android.os.Handler;

/**
 * Runs doInBackground on a new thread. All other callbacks are posted to the given handler and run
 * on its thread.
 */
public abstract class TorrilixAsyncTask<Params, Progress, Result> {

	private final Handler handler;

	private boolean isCancelled = false;

	public TorrilixAsyncTask(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Only sets a flag. The background work is not interrupted.
	 */
	public synchronized final void cancel() {
		isCancelled = true;
	}

	protected synchronized final boolean isCancelled() {
		return isCancelled;
	}

	/**
	 * Progress posted after cancel is dropped when it reaches the handler.
	 */
	protected final void publishProgress(final Progress... values) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if(!isCancelled())
				{
					onProgressUpdate(values);
				}

			}
		});
	}

	/**
	 * onPreExecute is only posted, and the thread starts at once, so doInBackground may run before
	 * onPreExecute has finished. Each call starts a new thread.
	 */
	public final void execute(final Params... params) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				onPreExecute();

			}
		});
		new Thread() {

			@Override
			public void run() {
				final Result result = doInBackground(params);
				// Cancellation is checked at delivery time, so a cancel between finishing and
				// delivery still yields onCancelled.
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (!isCancelled()) {
							onPostExecute(result);
						} else {
							onCancelled(result);
						}

					}
				});
			}

		}.start();
	}

	/**
	 * Override this method to perform your background code. This method does
	 * not need to handle thread switching, this is done by this class.
	 * However, note that cancellation is only checked after the end of this
	 * method. If you have a long lasting blocking call, you might not notice
	 * a cancellation.
	 */
	protected abstract Result doInBackground(Params... params);

	protected void onProgressUpdate(Progress... progressArguments) {
	};

	/**
	 * This method is called on main thread instead of onPostExecute(result)
	 * after cancellation. The default implementation does nothing.
	 */
	protected void onCancelled(Result result) {
	};

	protected void onPreExecute() {
	};

	protected void onPostExecute(Result result) {
	};
}
