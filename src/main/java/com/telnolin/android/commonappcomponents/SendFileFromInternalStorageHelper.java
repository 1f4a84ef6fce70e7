/*
 * Content provider that exposes files from the app's cache directory for reading under a fixed
 * authority, plus a static helper that shares one such file by email. send builds an ACTION_SEND
 * intent whose stream is a content URI under AUTHORITY and opens a chooser. The mail app that is
 * picked then calls back into query, getType and openFile on this provider to read the attachment.
 * Each path resolves to the cache directory plus the URI's last path segment and must pass a
 * canonical-path check before the file is read or sized. Insert, update and delete change nothing.
 */
package com.telnolin.android.commonappcomponents;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.telnolin.android.internal.utils.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SendFileFromInternalStorageHelper extends ContentProvider {
    /**
     * URIs built in send reach this provider only if it is registered under this same authority.
     */
    private static final String AUTHORITY = "com.torrilix.mobile.security.provider";

    /**
     * fileName is appended to the URI unencoded, and the provider uses only its last path segment,
     * so "logs/a.txt" would resolve to a.txt directly in the cache directory.
     */
    private static Intent getSendEmailIntent(String recipient, String emailSubject, String emailText, String fileName) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{recipient});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailText);
        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + AUTHORITY + "/" + fileName));

        return emailIntent;
    }

    /**
     * Same resolution as openFile: cache directory, separator, then the last path segment.
     */
    private String getFileLocation(Uri uri) {
        return getSourceDirectory(getContext()) + File.separator + uri.getLastPathSegment();
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before comparing. The trailing
     * separator makes both the cache directory itself and siblings such as a "cache2" directory
     * fail the prefix test. An IOException during resolution rejects the file.
     */
    private boolean isInSourceDirectory(File file) {
        try {
            String base = getContext().getCacheDir().getCanonicalPath();
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            Log.e(e.getMessage());
            return false;
        }
    }

    /**
     * Returns the absolute path to the cache directory.
     */
    public static String getSourceDirectory(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * Sends the given file and its text.
     *
     * @param fileName the source location to be attached to the email.
     */
    public static void send(Context context, String email, String emailChooserTitle, String fileName, String emailSubject, String emailText) {

        Intent emailIntent = getSendEmailIntent(email, emailSubject, emailText, fileName);
        Intent chooserIntent = Intent.createChooser(emailIntent, emailChooserTitle);

        // FLAG_ACTIVITY_NEW_TASK lets the chooser start from a non-Activity context such as the
        // application context; setFlags replaces any flags the chooser intent already had.
        chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooserIntent);
    }

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded; there is no setup to do.
        Log.i("onCreate");
        return true;
    }

    /**
     * mode is ignored and the file is always opened read-only. A URI outside AUTHORITY, or a path
     * leaving the cache directory, raises IllegalArgumentException; a missing file makes
     * ParcelFileDescriptor.open throw FileNotFoundException.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (!uri.toString().startsWith("content://" + AUTHORITY + "/")) {
            throw new IllegalArgumentException();
        }

        Log.i("openFile (url = " + uri + ")");
        File file = new File(getSourceDirectory(getContext()), uri.getLastPathSegment());
        // check that there are no ../-TRICKS involved!
        if (!isInSourceDirectory(file)) {
            throw new IllegalArgumentException();
        }

        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * Writes are refused without error: update and delete report 0 rows and insert returns null,
     * so callers see no change.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Log.i("update (url = " + uri + ")");
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.i("delete (url = " + uri + ")");
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.i("insert (url = " + uri + ")");
        return null;
    }

    /**
     * The MIME type is guessed from the file name's extension, e.g. "report.txt" gives text/plain;
     * an unknown extension gives null.
     */
    @Override
    public String getType(Uri uri) {
        Log.i("getType (url = " + uri + ")");
        return URLConnection.guessContentTypeFromName(uri.getLastPathSegment());
    }

    /**
     * Returns one row with the requested columns, defaulting to DISPLAY_NAME and SIZE when no
     * projection is given. Only SIZE is filled, from File.length (0 for a missing file), and only
     * when the path passes the cache-directory check. Every other column, including DISPLAY_NAME,
     * is null, and a null URI gives an empty cursor.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.i("query (url = " + uri + ", projection = " + Arrays.toString(projection) + " )");
        if (projection == null) {
            projection = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        }
        MatrixCursor c = new MatrixCursor(projection);
        if (uri != null) {
            List<Object> values = new ArrayList<>();
            for (String column : projection) {
                if (column.equals(OpenableColumns.SIZE)) {
                    File file = new File(getFileLocation(uri));
                    values.add(isInSourceDirectory(file) ? file.length() : null);
                } else {
                    values.add(null);
                }
            }
            c.addRow(values.toArray());
        }
        return c;
    }
}
