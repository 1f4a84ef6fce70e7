package com.telnolin.android.privacycontrol;

import android.Manifest;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dexprotector.annotations.ClassEncryption;
import com.dexprotector.annotations.StringEncryption;
import com.telnolin.android.internal.privacycontrol.JSONConverter;
import com.telnolin.android.internal.privacycontrol.WeightedPermission;
import com.telnolin.android.internal.privacycontrol.WeightsManager;
import com.telnolin.android.internal.utils.TorrilixPermissionChecker;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.ProductIdentifierChecker;
import com.telnolin.android.internal.utils.SafeListenerCollection;
import com.telnolin.android.internal.utils.SafeListenerCollection.ListenerTask;
import com.telnolin.android.utils.MalformedTorrilixProductIdentifierException;
import com.telnolin.android.utils.ManifestRequirementsNotMetException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

/**
 * Starts weight downloads and availability checks on background threads. The progress and cancel
 * fields are static and shared by every update that is started.
 */
@ClassEncryption
/**
 * This class is responsible for triggering and controlling the downloading of new weights for the
 * Privacy Control system.
 */
public final class TorrilixPrivacyControlUpdater {

    /**
     * The default value for the buffer size to be used for downloading Privacy Control definitions.
     */
	private static final int DEFAULT_HTTP_DOWNLOAD_BUFFER_SIZE = 1024;
	@StringEncryption
    private static final String URL = "https://updates.vendor.example/cgi-bin/androidprivacycontrol.pl";

    /**
     * This single instance exists only to own the listener collection that the static methods use.
     */
    private static final TorrilixPrivacyControlUpdater INSTANCE = new TorrilixPrivacyControlUpdater();

    private static boolean doCancel = false;
    private static boolean updateRunning = false;

    private static int bytesToBeDownloaded = 0;
    private static int bytesDownloaded = 0;

    private final SafeListenerCollection<TorrilixPrivacyControlUpdaterListener> listeners = SafeListenerCollection.newInstance();

    private TorrilixPrivacyControlUpdater() {}

    /**
     * Tries to download the latest definitions from the privacy control update server.
     * <p/>
     *
     * A progress indicator can be obtained from {@link #getCurrentUpdateProgress()}
     *
     * <p/>
     *
     * @param context The application context to be used.
     * @param productIdentifier A product identifier.
     * @param clientData (Optional) arbitrary data package that can be used to for client applications using this
     * method and the attached {@link TorrilixPrivacyControlUpdaterListener}s to relate to a certain update process. This
     * data is not part of the library's functionality. A {@code null} value is allowed.
     */
    public static void start(final Context context, final String productIdentifier, final Object clientData) {
        // Uses the default buffer size and posts listener callbacks to the main thread.
        start(context, productIdentifier, clientData, DEFAULT_HTTP_DOWNLOAD_BUFFER_SIZE,
                new Handler(Looper.getMainLooper()));
	}

    /**
     * Tries to download the latest definitions from the privacy control update server.
     * <p/>
     *
     * A progress indicator can be obtained from {@link #getCurrentUpdateProgress()}
     *
     * <p/>
     *
     * @param context The application context to be used.
     * @param productIdentifier A product identifier.
     * @param clientData (Optional) arbitrary data package that can be used to for client applications using this
     * method and the attached {@link TorrilixPrivacyControlUpdaterListener}s to relate to a certain update process. This
     * data is not part of the library's functionality. A {@code null} value is allowed.
     * @param privacyControlDownloadBufferSize The download buffer size in bytes. It must be greater than zero.
     * @param handlerForListeners A {@link Handler} for thread safe access to
     * {@link TorrilixPrivacyControlUpdaterListener#onPrivacyControlUpdateProgress(PrivacyControlUpdateEvent)} and
     * {@link TorrilixPrivacyControlUpdaterListener#onPrivacyControlUpdateCompleted(PrivacyControlUpdateResult, PrivacyControlUpdateEvent)}
     * callbacks. This means that methods only have to be implemented thread safe if thread safety is desired.
     */
    public static void start(final Context context, final String productIdentifier, final Object clientData,
                             final int privacyControlDownloadBufferSize, final Handler handlerForListeners) {
        // All checks run on the calling thread and throw there. If any check fails, no thread is
        // started and no listener is notified.
        if (context == null)
            throw new NullPointerException("context cannot be null");

        if (productIdentifier == null)
            throw new NullPointerException("productId cannot be null");

        if (privacyControlDownloadBufferSize <= 0)
        	throw new IllegalPrivacyControlDownloadBufferSizeException(privacyControlDownloadBufferSize);

        if (handlerForListeners == null)
            throw new NullPointerException("handlerForListeners cannot be null");

        // A missing INTERNET permission in the app's own manifest is reported to the caller here
        // rather than as a failure on the worker thread.
        if (!TorrilixPermissionChecker.hasOwnAppPermission(context, "android.permission.INTERNET"))
            throw new ManifestRequirementsNotMetException(Manifest.permission.INTERNET);

        if (!ProductIdentifierChecker.isValid(productIdentifier))
            throw new MalformedTorrilixProductIdentifierException(productIdentifier);

        // Runs on its own thread. Every outcome reaches listeners through notifyUpdateCompleted,
        // and nothing is thrown back to the caller.
        final Runnable r = new Runnable() {
			@Override
			public void run() {

				{
					// Reset before the first notification. From here on, getCurrentUpdateProgress
					// returns a progress object with a byte count of zero.
					doCancel = false;
					updateRunning = true;
					bytesDownloaded = 0;
				}

				URL url = null;
		        HttpsURLConnection client = null;

				try {
                    // Listeners hear "started" before any network access. Each "started" is then
                    // followed by one completed call with UPDATED, CANCELLED or DOWNLOAD_ERROR.
                    notifyUpdatStarted(handlerForListeners, clientData);

					url = new URL(URL);

					// open connection
					client = (HttpsURLConnection) url.openConnection();
	                // Must be set before getResponseCode, because that call opens the connection.
	                client.setSSLSocketFactory(new MySSLSocketFactory(client.getSSLSocketFactory()));

					client.setDoOutput(true);
					client.setDoInput(true);
					client.setUseCaches(false);

					// Post request
					client.setRequestMethod("POST");

		    		// getResponseCode sends the request and blocks until the status line arrives.
		    		// Any status other than 200 is reported as CANCELLED.
		    		final int iResp = client.getResponseCode();
		    		if (iResp == HttpURLConnection.HTTP_OK) {
						final StringBuilder sb = new StringBuilder();

						// Reads the body as UTF-8, one line at a time, adding '\n' after each
						// line. As a result, "a\r\nb" becomes "a\nb\n", and the parsed text always
						// ends with a newline.
						final BufferedReader rd = new BufferedReader(
								new InputStreamReader(client.getInputStream(), "UTF-8"));
						String line;
						while ((line = rd.readLine()) != null) {
							sb.append(line);
							sb.append("\n");
						}
						
						final String s = sb.toString();
						rd.close();
						
						// All four values are parsed from the same text before anything is stored.
						// If parsing throws, the database is left untouched and listeners get
						// DOWNLOAD_ERROR.
						final ArrayList<WeightedPermission> weightedPermissions =
                                JSONConverter.convertJSONtoWeightedPermission(s);
                        final double dThreshLow = JSONConverter.extractThreshLow(s);
                        final double dThreshHigh = JSONConverter.extractThreshHigh(s);
						final long timestamp = JSONConverter.extractTimestamp(s);

                        // A cancel before this point ends the update without writing anything.
                        if (doCancel) {
                            notifyUpdateCompleted(handlerForListeners, clientData, PrivacyControlUpdateResult.CANCELLED);
                            return;
                        }

                        // Only strictly newer data is written. A server timestamp equal to the
                        // stored one skips the write. Progress is posted only after a write, but
                        // UPDATED is reported in both cases.
                        if (WeightsManager.getLastUpdateTimestamp() < timestamp) {
                            WeightsManager.updateDatabase(weightedPermissions, dThreshLow, dThreshHigh, timestamp);
                            notifyUpdateProgress(handlerForListeners, clientData);
                        }
                        notifyUpdateCompleted(handlerForListeners, clientData, PrivacyControlUpdateResult.UPDATED);
                    } else {
                        notifyUpdateCompleted(handlerForListeners, clientData, PrivacyControlUpdateResult.CANCELLED);
                    }
				} catch (final Exception e) {
					Log.e("Error while retrieving app version from udpate server: " + e.getMessage());
                    notifyUpdateCompleted(handlerForListeners, clientData, PrivacyControlUpdateResult.DOWNLOAD_ERROR);
				} finally {
				    // Runs on every path, including the non-200 branch and the error branch.
				    updateRunning = false;
				    if (client!= null) {
						client.disconnect();
					}
				}
			}
		};

		// Every call starts a new thread. Two calls run side by side and write the same static
		// progress fields.
		Thread thread = new Thread(r);
		thread.start();
	}

    /**
     * Performs a check if an update of the privacy control definitions is deemed to be available on the
     * definition server.
     * <p/>
     *
     * The result of the check is deferred to an {@link AvailabilityCheckResultHandler}, as the underlying
     * operation must offload the calling thread.
     * <p/>
     *
     * @param context The application context to be used.
     * @param productIdentifier A product identifier.
     * @param resultHandler Receives the outcome on a separate thread:
     * {@link com.telnolin.android.privacycontrol.TorrilixPrivacyControlUpdater.AvailabilityCheckResultHandler#handleResult(boolean)}
     * when the server answered successfully, or
     * {@link com.telnolin.android.privacycontrol.TorrilixPrivacyControlUpdater.AvailabilityCheckResultHandler#handleError()}
     * on an I/O error.
     */
    public static void startAvailabilityCheck(final Context context, final String productIdentifier,
                                              final AvailabilityCheckResultHandler resultHandler) {
        startAvailabilityCheck(context, productIdentifier, resultHandler, DEFAULT_HTTP_DOWNLOAD_BUFFER_SIZE);
    }

    /**
     * Performs a check if an update of the privacy control definitions is deemed to be available on the
     * definition server.
     * <p/>
     *
     * The result of the check is deferred to an {@link AvailabilityCheckResultHandler}, as the underlying
     * operation must offload the calling thread.
     * <p/>
     *
     * @param context The application context to be used.
     * @param productIdentifier A product identifier.
     * @param resultHandler Receives the outcome on a separate thread:
     * {@link com.telnolin.android.privacycontrol.TorrilixPrivacyControlUpdater.AvailabilityCheckResultHandler#handleResult(boolean)}
     * when the server answered successfully, or
     * {@link com.telnolin.android.privacycontrol.TorrilixPrivacyControlUpdater.AvailabilityCheckResultHandler#handleError()}
     * on an I/O error.
     * @param privacyControlDownloadBufferSize The download buffer size in bytes. It must be greater than zero.
     */
    public static void startAvailabilityCheck(final Context context, final String productIdentifier,
                                              final AvailabilityCheckResultHandler resultHandler,
                                              final int privacyControlDownloadBufferSize) {

        // Checks run on the calling thread. Unlike start, only an empty product identifier is
        // rejected here, without the full validity check.
        if (context == null)
            throw new NullPointerException("context cannot be null");

        if (productIdentifier == null)
            throw new NullPointerException("productId cannot be null");

        if (resultHandler == null)
            throw new NullPointerException("resultHandler cannot be null");

        if (!TorrilixPermissionChecker.hasOwnAppPermission(context, "android.permission.INTERNET"))
            throw new ManifestRequirementsNotMetException(Manifest.permission.INTERNET);

        if (privacyControlDownloadBufferSize <= 0)
            throw new IllegalPrivacyControlDownloadBufferSizeException(privacyControlDownloadBufferSize);

        if (productIdentifier.length() == 0)
            throw new MalformedTorrilixProductIdentifierException(productIdentifier);

        // Runs on a new thread, so resultHandler is called on that thread and not on the caller's
        // thread.
        final Runnable r = new Runnable() {
            @Override
            public void run() {

                HttpsURLConnection client = null;
                try {
                    final URL url = new URL(URL);
                    client = (HttpsURLConnection)url.openConnection();
                    client.setSSLSocketFactory(new MySSLSocketFactory(client.getSSLSocketFactory()));
                    client.setDoOutput(true);
                    client.setDoInput(true);
                    client.setUseCaches(false);

                    // Post request
                    client.setRequestMethod("POST");

                    final int iResp = client.getResponseCode();
                    if (iResp == HttpURLConnection.HTTP_OK) {
                        final StringBuilder sb = new StringBuilder();
                        final BufferedReader rd = new BufferedReader(
                                new InputStreamReader(client.getInputStream(), "UTF-8"));
                        String line;
                        while ((line = rd.readLine()) != null) {
                            sb.append(line);
                            sb.append("\n");
                        }

                        final String s = sb.toString();
                        rd.close();

                        final long timestamp = JSONConverter.extractTimestamp(s);
                        // Strictly greater, matching the comparison in start, so an equal
                        // timestamp means no update is available.
                        final boolean needUpdate = timestamp > WeightsManager.getLastUpdateTimestamp();

                        resultHandler.handleResult(needUpdate);
                    } else {
                        resultHandler.handleError();
                    }
                } catch (final IOException e) {
                    Log.e("Error while retrieving app version from udpate server: " + e.getMessage());
                    resultHandler.handleError();
                } finally {
                    if (client != null)
                        client.disconnect();
                }
            }
        };

        new Thread(r).start();
    }

    /**
     * Return, if an update is currently in progress, information on the progress of the operation
     * ({@link PrivacyControlUpdateProgress}).
     * <p/>
     *
     * @return an instance of {@link PrivacyControlUpdateProgress} if an update is running, {@code null} otherwise.
     */
    public static PrivacyControlUpdateProgress getCurrentUpdateProgress() {
		// Builds a new snapshot on each call from the shared static counters, which are read
		// without locking.
		if (updateRunning)
			return new PrivacyControlUpdateProgress(bytesDownloaded, bytesToBeDownloaded);
		else return null;
	}

    /**
     * Sets the cancel flag of the {@link TorrilixPrivacyControlUpdater} and logs the cancellation.
     */
	public static void cancel () {
		// Only sets the flag and returns at once. It does not wait for any worker thread; the
		// worker reads the flag before it writes the downloaded weights.
		doCancel = true;
		Log.i("Privacy Control update cancelled");
	}

    /**
     * Adds an {@link TorrilixPrivacyControlUpdaterListener} that should be notified about changes in the progress of the
     * Privacy Control updater code.
     *
     * @param listener The listener to register.
     */
	public static void registerListener(final TorrilixPrivacyControlUpdaterListener listener) {
		// A null listener is rejected here, so the collection never contains null.
		if (listener == null)
			throw new NullPointerException("listener cannot be null");

		INSTANCE.listeners.add(listener);
	}

    /**
     * Removes an {@link TorrilixPrivacyControlUpdaterListener} from the listener list.
     *
     * @param listener The {@link TorrilixPrivacyControlUpdaterListener} to remove.
     */
	public static void unregisterListener(final TorrilixPrivacyControlUpdaterListener listener) {
		if (listener == null)
			throw new NullPointerException("listener cannot be null");

		INSTANCE.listeners.remove(listener);
	}

 	/**
 	 * Each notifier posts to the caller's Handler, so listeners run on that handler's thread.
 	 * Every listener receives its own event object carrying clientData.
 	 */
 	private static void notifyUpdateProgress(final Handler handler, final Object clientData) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                INSTANCE.listeners.iterate(new ListenerTask<TorrilixPrivacyControlUpdaterListener>() {
                    @Override
                    protected void doRun (final TorrilixPrivacyControlUpdaterListener listener) {
                        listener.onPrivacyControlUpdateProgress(new PrivacyControlUpdateEvent(clientData));
                    }
                });
            }
        });
	}
	
	private static void notifyUpdateCompleted (final Handler handler, final Object clientData,
                                               final PrivacyControlUpdateResult updateResult) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                INSTANCE.listeners.iterate(new ListenerTask<TorrilixPrivacyControlUpdaterListener>() {
                    @Override
                    protected void doRun (final TorrilixPrivacyControlUpdaterListener listener) {
                        listener.onPrivacyControlUpdateCompleted(updateResult,
                                new PrivacyControlUpdateEvent(clientData));
                    }
                });
            }
        });
	}

    private static void notifyUpdatStarted (final Handler handler, final Object clientData) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                INSTANCE.listeners.iterate(new ListenerTask<TorrilixPrivacyControlUpdaterListener>() {
                    @Override
                    protected void doRun (final TorrilixPrivacyControlUpdaterListener listener) {
                        listener.onPrivacyControlUpdateStarted(new PrivacyControlUpdateEvent(clientData));
                    }
                });
            }
        });
    }

    /**
     * Subclasses implement the protected hooks. handleResult and handleError are package-private,
     * so only code in this package triggers them, and they run on the worker thread.
     */
    public static abstract class AvailabilityCheckResultHandler {

        protected abstract void doHandleResult(final boolean updateAvailable);

        protected abstract void doHandleError();

        void handleResult(final boolean updateAvailable) {
            doHandleResult(updateAvailable);
        }

        void handleError() {
            doHandleError();
        }
    }
}
