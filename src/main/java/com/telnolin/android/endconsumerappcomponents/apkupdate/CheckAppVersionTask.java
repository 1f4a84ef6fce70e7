/*
 * Runs a daily recurring check against an update server. doPerform only starts a background task
 * and returns at once, so the recurring result never depends on the network outcome. The
 * background task POSTs to a product-specific URL. onPostExecute then parses app.version and
 * extInfo.apkUrl from the JSON, compares the version with the installed versionCode, and writes
 * both values into AppUpdaterStorage. Listeners held in a static list hear either of a newer
 * version, unless one was ignored within the last seven days, or of any failure along the way.
 */
package com.telnolin.android.endconsumerappcomponents.apkupdate;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.commonappcomponents.scheduling.RecurringTask;
import com.telnolin.android.commonappcomponents.scheduling.RecurringTaskResult;
import com.telnolin.android.internal.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class CheckAppVersionTask extends RecurringTask {

    /**
     * 7 * 24 * 3600 * 1000 = 604,800,000 ms. This fits in an int (max about 2.147e9), so the int
     * multiplication does not overflow before widening to long.
     */
    private final static long IGNORE_PERIOD = 7 * 24 * 3600 * 1000; // 7 days

  /**
   * A listener that is notified upon a newer app version being available.
   */
  public static interface Listener {

    void onNewAppVersionAvailable();
    void onErrorCheckingAppVersion();
  }

  /**
   * Copy-on-write lets listeners register or unregister while a notify loop is iterating.
   * Notifications come from both the worker thread (IOException in doInBackground) and the UI
   * thread (onPostExecute).
   */
  private static List<Listener> listeners = new CopyOnWriteArrayList<>();

  @Override
  protected final RecurringTaskResult doPerform(final Context context) {
    // Fire-and-forget: the task's success or failure is reported only through listeners, never
    // through this return value.
    new GetCurrentAppVersionTask(context).execute();
    return RecurringTaskResult.REPEAT_AT_REGULAR_INTERVAL;
  }

  /**
   * Returns the retry interval. This is a override of
   * {@link RecurringTask#doGetRetryInterval(Context)}.
   *
   * @return The retry interval is one day by default.
   */
  @Override
  protected final Long doGetRetryInterval(Context context) {
    // 24 * 3600 * 1000L = 86,400,000 ms, one day. The L suffix makes the product a long.
    return 24 * 3600 * 1000L;
  }

  @Override
  protected final long doGetRegularInterval(Context context) {
    return 24 * 3600 * 1000L;
  }

  /**
   * Null is ignored, and the contains check keeps duplicates out, so each listener hears an event
   * at most once.
   */
  public static void registerListener(final Listener listener) {
    if (listener != null &&
      !listeners.contains(listener)) {
      listeners.add(listener);
    }
  }
  public static void unregisterListener(final Listener listener) {
    if (listener != null) {
      listeners.remove(listener);
    }
  }
  /**
   * Listeners are called in registration order, on whichever thread triggers the notification.
   */
  private static void notifyListenersNewAppVersion() {
    for (final Listener listener : listeners) {
      listener.onNewAppVersionAvailable();
    }
  }

  private static void notifyListenersErrorCheckingAppVersion() {
    for (final Listener listener : listeners) {
      listener.onErrorCheckingAppVersion();
    }
  }

  private static class GetCurrentAppVersionTask extends AsyncTask<String, String, Void> {

    private final String       requestUrl;
    private Context context;
    private String result = "";
    private boolean failed = false;


    protected GetCurrentAppVersionTask(Context context) {
      this.context = context;
      // The server path ends in the product identifier; for example, an identifier "abc" gives
      // ".../api/app/abc".
      this.requestUrl = String.format("https://updates.example/api/app/%s", TorrilixApplication.getUpdateServerProductIdentifier());
    }

    @Override
    protected Void doInBackground(final String... params) {
      HttpURLConnection connection = null;
      BufferedReader reader = null;

      try {
        final URL url = new URL(requestUrl);
        connection = (HttpURLConnection) url.openConnection();
        // No body is written. getResponseCode below is what actually sends the request.
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);

        final int    flag = connection.getResponseCode();
        // Any non-200 status leaves result empty. new JSONObject("") then throws JSONException in
        // onPostExecute, which reports the error to listeners.
        if (flag == HttpURLConnection.HTTP_OK) {
          final StringBuilder sb = new StringBuilder();

          reader = new BufferedReader(new InputStreamReader((connection.getInputStream()), "UTF-8"));

          String line = null;
          while ((line = reader.readLine()) != null) {
            // Lines are rejoined with "\n" because readLine strips line endings; JSON parsing does
            // not depend on them.
            sb.append(line).append("\n");
          }
          this.result = sb.toString();
        } else {
          this.result = "";
        }
      } catch (IOException e) {
        Log.e("Error while retrieving app version from udpate server: " + e.getMessage());
        // failed makes onPostExecute return early, so an I/O error notifies listeners only once,
        // here on the worker thread.
        failed = true;
        notifyListenersErrorCheckingAppVersion();
      } finally {
        // Errors while closing are swallowed so they do not mask the outcome already recorded.
        if (reader != null) {
          try {
            reader.close();
          } catch (IOException e) {
          }
        }
        if (connection != null) {
          connection.disconnect();
        }
      }

      return null;
    }

    @Override
    protected void onPostExecute(final Void nothing) {
      // The IOException path has already notified listeners.
      if (failed) {
        return;
      }

      String apkUrl = null;
      String version = null;
      try {

        JSONObject jsonObject;

          jsonObject = new JSONObject(result);
          // getJSONObject and getString throw JSONException when a key is missing, so a response
          // lacking app.version or extInfo.apkUrl ends in the JSONException handler.
          version = jsonObject.getJSONObject("app").getString("version");
          apkUrl = jsonObject.getJSONObject("extInfo").getString("apkUrl");

        if (apkUrl != null && version != null) {
            
            // The version must be a plain integer string such as "42"; anything else throws
            // NumberFormatException.
            final int newAppVersion = Integer.parseInt(version);
            
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            final int thisAppVersion = packageInfo.versionCode;
            // The URL is stored before the comparison, so it is refreshed even when the server's
            // version is not newer.
            AppUpdaterStorage.NEWEST_AVAILABLE_APP_DOWNLOAD_URL.set(apkUrl);

            if (newAppVersion > thisAppVersion) {
                Long ignoredDate;
                String ignoredDateString = AppUpdaterStorage.NEWEST_AVAILABLE_APP_IGNORE_DATE.get();

                // A non-numeric stored string makes Long.parseLong throw NumberFormatException,
                // which the handler below reports as an error.
                if (ignoredDateString != null && ignoredDateString.length() > 0)
                    ignoredDate = Long.parseLong(ignoredDateString);
                else
                    ignoredDate = null;

                // With no stored ignore time, the subtraction uses 0 and the null check below
                // notifies. Ignored 3 days ago: 259,200,000 < 604,800,000, so the notification is
                // suppressed. Ignored 8 days ago: 691,200,000 ≥ 604,800,000, so listeners are
                // notified.
                Long elapsedSinceIgnore = new Date().getTime() - (ignoredDate != null ? ignoredDate : 0L);
                if (ignoredDate == null || elapsedSinceIgnore >= IGNORE_PERIOD) {
                    Log.i("New app version available: " + newAppVersion);
                    notifyListenersNewAppVersion();
                } else {
                    Log.i("New app version available (" + newAppVersion + ") but ignored for now.");
                }
            }

            // Stored whether or not it is newer than the installed build.
            AppUpdaterStorage.NEWEST_AVAILABLE_APP_VERSION.set(newAppVersion);
        } else {
          Log.e("Error while parsing version info from udpate server.");
          notifyListenersErrorCheckingAppVersion();
        }
      } catch (final PackageManager.NameNotFoundException e) {
          // Thrown by getPackageInfo when looking up this app's own package.
          Log.e("Couldn't find requried fields in response from update server: " + e.getMessage());
          notifyListenersErrorCheckingAppVersion();
          e.printStackTrace();
      } catch (final NumberFormatException e) {
          Log.e("Error while parsing version string from udpate server: " + e.getMessage());
          notifyListenersErrorCheckingAppVersion();
      } catch (final JSONException e) {
          Log.e("Couldn't parse Json response: " + e.getMessage());
          notifyListenersErrorCheckingAppVersion();
          e.printStackTrace();
      }
    }
  }
}
