/*
 * Base class for file-event listeners: FileObservation calls execute, which logs the subclass
 * name, event bits and path, then runs the subclass's doExecute.
 */
package com.telnolin.android.internal.utils.fileobservation;

import androidx.annotation.NonNull;

import com.telnolin.android.internal.utils.Log;

public abstract class FileObserverImplementation {

    final void execute(final int event, @NonNull final String targetPath) {
        Log.i(this.getClass().getSimpleName() + " processing event " + event + " for " + targetPath);
        doExecute(event, targetPath);
    }

    protected abstract void doExecute(final int event, @NonNull final String targetPath);

}
