/*
 * Keeps the access level computed by a subclass's doGetAccess in a cache and tells registered
 * listeners when it may have changed. getAccess computes the value lazily on first use.
 * informAboutAccessChange drops the cache and notifies listeners unconditionally.
 * checkForPossibleAccessChange first runs the permission check, then recomputes the value and
 * notifies only when it differs from the cached one. Listeners run while the lock is held.
 */
package com.telnolin.android.commonappcomponents.access;

import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.internal.utils.TorrilixPermissionChecker;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.SafeListenerCollection;

// Access = access level
public abstract class AccessChecker<Access> {
  /**
   * Static, so every AccessChecker instance of every subclass shares this one lock.
   */
  private static final Object LOCK = new Object();

  private final SafeListenerCollection<AccessEventListener> listeners = SafeListenerCollection.newInstance();
  private Access cachedAccess = null;

  private void notifyListeners() {
    listeners.iterate(new SafeListenerCollection.ListenerTask<AccessEventListener>() {
      @Override
      protected void doRun(AccessEventListener listener) {
        listener.onAccessChanged();
      }
    });
  }

  protected final Access getAccess() {
    synchronized (LOCK) {
      // A null cache means not yet computed, so a doGetAccess that returns null is called again on
      // every getAccess.
      if (cachedAccess == null) {
        final Access newAccess = doGetAccess();
        Log.i("New access " + newAccess);
        cachedAccess = newAccess;
        return newAccess;
      }
      return cachedAccess;
    }
  }

  public final void informAboutAccessChange() {
    synchronized (LOCK) {
      cachedAccess = null;
      // Listeners run inside the lock; a listener calling getAccess on the same thread re-enters
      // it because synchronized is reentrant.
      notifyListeners();
    }
  }

  public final void checkForPossibleAccessChange() {
    Log.i("Checking for possible access-level change");
    TorrilixPermissionChecker.checkAllPermissionsGranted(TorrilixApplication.getContext());
    synchronized (LOCK) {
      final Access oldAccess = cachedAccess;
      final Access newAccess = doGetAccess();
      // With no cached value, even the first check counts as a change and notifies.
      if (oldAccess != null && oldAccess.equals(newAccess)) {
        Log.i("Access didn't change (" + newAccess + ")");
      } else {
        Log.i("New access " + newAccess);
        cachedAccess = newAccess;
        notifyListeners();
      }
    }
  }

  public final void addEventListener(AccessEventListener listener) {
    listeners.add(listener);
  }
  public final void removeEventListener(AccessEventListener listener) {
    listeners.remove(listener);
  }

  protected abstract Access doGetAccess();
}
