/*
 * Coordinates at most one running update task per instance: start checks its arguments and
 * permissions, marks the update as running by storing a progress value, and creates and executes a
 * subclass-built UpdateTask. The task calls back into onUpdateStarted, onUpdateProgress,
 * onUpdateCompleted and endUpdate, which fan events out to registered listeners through the
 * subclass's doOn methods. currentUpdateProgress doubles as the running flag: start refuses while
 * it is non-null and endUpdate clears it. Each read and write of that field goes through LOCK, a
 * static monitor shared by all instances.
 */
package com.telnolin.android.internal.utils.updating;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.dexprotector.annotations.ClassEncryption;
import com.telnolin.android.internal.utils.TorrilixPermissionChecker;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.ProductIdentifierChecker;
import com.telnolin.android.internal.utils.SafeListenerCollection;
import com.telnolin.android.utils.MalformedTorrilixProductIdentifierException;
import com.telnolin.android.utils.ManifestRequirementsNotMetException;

@ClassEncryption
public abstract class UpdaterImplementation<Listener, Event, Progress, Result, LocalContentRepresentation, MainFileParserResult, Version> {
    private static final int DEFAULT_HTTP_DOWNLOAD_BUFFER_SIZE = 1024;
    /**
     * Null means no update is running; start blocks a second update only if
     * getUpdateProgressJustStarted returns a non-null value.
     */
    private Progress currentUpdateProgress;
    private final SafeListenerCollection<Listener> listeners = SafeListenerCollection.newInstance();
    /**
     * Not cleared when an update ends normally, so cancel may reach a task that has already
     * finished.
     */
    private UpdateTask<Listener, LocalContentRepresentation, Event, Progress, Result, MainFileParserResult, Version> task = null;
    private static final Object LOCK = new Object();

    protected abstract Event createEvent(Object obj);

    protected abstract UpdateTask<Listener, LocalContentRepresentation, Event, Progress, Result, MainFileParserResult, Version> createUpdateTask(Context context, Handler handler, String str, Object obj, LocalContentRepresentation localcontentrepresentation);

    protected abstract void doOnPermissionNotAvailable(Listener listener, String str);

    protected abstract void doOnUpdateCompleted(Listener listener, Result result, Event event);

    protected abstract void doOnUpdateProgress(Listener listener, Event event);

    protected abstract void doOnUpdateStarted(Listener listener, Event event);

    protected abstract LocalContentRepresentation getDefaultLocalContentRepresentation(Context context);

    protected abstract Result getPermissionNotAvailableResult();

    protected abstract Progress getUpdateProgressJustStarted();

    protected UpdaterImplementation() {
    }

    final void onUpdateStarted(final Event event) {
        this.listeners.iterate(new SafeListenerCollection.ListenerTask<Listener>() {
            @Override
            protected void doRun(Listener listener) {
                UpdaterImplementation.this.doOnUpdateStarted(listener, event);
            }
        });
    }

    /**
     * Listeners receive no progress argument; they read it through getCurrentUpdateProgress, which
     * sees the new value because LOCK is held across the notification and is reentrant on the same
     * thread. Other threads calling getCurrentUpdateProgress wait until all listeners have run.
     */
    final void onUpdateProgress(Progress updateProgress, final Event event) {
        synchronized (LOCK) {
            this.currentUpdateProgress = updateProgress;
            this.listeners.iterate(new SafeListenerCollection.ListenerTask<Listener>() {
                @Override
                protected void doRun(Listener listener) {
                    UpdaterImplementation.this.doOnUpdateProgress(listener, event);
                }
            });
        }
    }

    final void onUpdateCompleted(final Result result, final Event event) {
        this.listeners.iterate(new SafeListenerCollection.ListenerTask<Listener>() {
            @Override
            protected void doRun(Listener listener) {
                UpdaterImplementation.this.doOnUpdateCompleted(listener, result, event);
            }
        });
    }

    final void onPermissionNotAvailable(final String permissionName) {
        this.listeners.iterate(new SafeListenerCollection.ListenerTask<Listener>() {
            @Override
            protected void doRun(Listener listener) {
                UpdaterImplementation.this.doOnPermissionNotAvailable(listener, permissionName);
            }
        });
    }

    /**
     * Clears the running flag so that start accepts a new update.
     */
    final void endUpdate() {
        synchronized (LOCK) {
            this.currentUpdateProgress = null;
        }
        Log.i("Ended");
    }

    public final Progress getCurrentUpdateProgress() {
        Progress progress;
        synchronized (LOCK) {
            progress = this.currentUpdateProgress;
        }
        return progress;
    }

    public final boolean start(Context context, String productId, Object clientData) {
        // Defaults: the subclass's local content, a 1024-byte buffer, and a handler on the main
        // looper for listener callbacks.
        return start(context, productId, clientData, getDefaultLocalContentRepresentation(context), 1024, new Handler(Looper.getMainLooper()));
    }

    public final boolean start(Context context, String productId, Object clientData, LocalContentRepresentation localContentRepresentation, int httpDownloadBufferSize, Handler handlerForListeners) {
        UpdateTask<Listener, LocalContentRepresentation, Event, Progress, Result, MainFileParserResult, Version> task;
        if (context == null) {
            throw new NullPointerException("context cannot be null");
        }
        if (productId == null) {
            throw new NullPointerException("productId cannot be null");
        }
        if (localContentRepresentation == null) {
            throw new NullPointerException("localContentRepresentation cannot be null");
        }
        if (httpDownloadBufferSize <= 0) {
            throw new IllegalArgumentException("httpDownloadBufferSize size cannot be " + httpDownloadBufferSize);
        }
        if (handlerForListeners == null) {
            throw new NullPointerException("handlerForListeners cannot be null");
        }
        // INTERNET is required in every case; if it is missing, start throws rather than reporting
        // through listeners.
        if (!TorrilixPermissionChecker.hasOwnAppPermission(context, "android.permission.INTERNET")) {
            throw new ManifestRequirementsNotMetException("android.permission.INTERNET");
        }
        if (!TorrilixPermissionChecker.hasOwnAppPermission(context, "android.permission.READ_PHONE_STATE")) {
            // Below API 23, a missing READ_PHONE_STATE is a manifest error and throws. From 23 on,
            // listeners get a permission event followed by completion with the
            // permission-not-available result, and no task is created.
            if (Build.VERSION.SDK_INT < 23) {
                throw new ManifestRequirementsNotMetException("android.permission.READ_PHONE_STATE");
            }
            onPermissionNotAvailable("android.permission.READ_PHONE_STATE");
            Result permissionNotAvailableResult = getPermissionNotAvailableResult();
            Event event = createEvent(clientData);
            onUpdateCompleted(permissionNotAvailableResult, event);
            return false;
        }
        // Checked after the permissions, so on API 23+ without READ_PHONE_STATE a malformed id
        // returns false instead of throwing.
        if (!ProductIdentifierChecker.isValid(productId)) {
            throw new MalformedTorrilixProductIdentifierException(productId);
        }
        // The running flag is checked and set under one lock, so two concurrent starts cannot both
        // proceed.
        synchronized (LOCK) {
            if (this.currentUpdateProgress != null) {
                Log.i("Not started because another update is already running");
                return false;
            }
            this.currentUpdateProgress = getUpdateProgressJustStarted();
            Log.i("Started");
            try {
                this.task = createUpdateTask(context, handlerForListeners, productId, clientData, localContentRepresentation);
                try {
                    task = this.task;
                    task.execute(Integer.valueOf(httpDownloadBufferSize));
                } catch (Exception e) {
                    Log.e("Could not execute task", e);
                    try {
                        this.task.cancel();
                    } catch (Exception e2) {
                        Log.e("Could not cancel task", e2);
                    }
                    this.task = null;
                    endUpdate();
                    return false;
                }
                return true;
            } catch (Exception e3) {
                Log.e("Could not create task", e3);
                this.task = null;
                endUpdate();
                return false;
            }
        }
    }

    public final void cancel() {
        // Copied into a local so the null check and the call see the same reference even if start
        // replaces the field concurrently.
        UpdateTask<Listener, LocalContentRepresentation, Event, Progress, Result, MainFileParserResult, Version> holdTask = this.task;
        if (holdTask != null) {
            holdTask.cancel();
        }
    }

    /**
     * Null is rejected here, as in unregisterListener, rather than being passed on to the
     * collection.
     */
    public final void registerListener(Listener listener) {
        if (listener == null) {
            throw new NullPointerException("listener cannot be null");
        }
        this.listeners.add(listener);
    }

    public final void unregisterListener(Listener listener) {
        if (listener == null) {
            throw new NullPointerException("listener cannot be null");
        }
        this.listeners.remove(listener);
    }
}
