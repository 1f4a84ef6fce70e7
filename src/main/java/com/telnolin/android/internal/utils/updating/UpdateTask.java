/*
 * Runs one update in the background: doInBackground takes the HTTP buffer size, then fetches and
 * parses a main file whose URL comes from the product id. It hands the parsed result to the
 * subclass's proceedAccordingToMainFile, which may download more content through
 * downloadContentToFile. Each checked failure is turned into a subclass-supplied Result instead of
 * being thrown. Main file text can be shared between tasks through a static cache guarded by the
 * class monitor and keyed by the URL without its query. Start, progress and end are forwarded to
 * the owning UpdaterImplementation, and temporary files are deleted when the task finishes or is
 * cancelled.
 */
package com.telnolin.android.internal.utils.updating;

import android.content.Context;
import android.os.Handler;

import com.dexprotector.annotations.ClassEncryption;
import com.telnolin.android.internal.utils.TorrilixAsyncTask;
import com.telnolin.android.internal.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

@ClassEncryption
public abstract class UpdateTask<Listener, LocalContentRepresentation, Event, Progress, Result, MainFileParserResult, Version> extends TorrilixAsyncTask<Integer, Progress, Result> {
    /**
     * Read and written under the class monitor by enableMainFileCaching; flipping it clears
     * MAIN_FILE_CACHE, so a re-enabled cache starts empty.
     */
    private static boolean mainFileCachingEnabled;
    /**
     * Static, so a task reuses content fetched by an earlier one. Because the comparator ignores
     * queries, a URL that differs only in its query hits the same entry; TreeMap then keeps the
     * first key and replaces only the value.
     */
    private static final Map<String, String> MAIN_FILE_CACHE = new TreeMap(new CacheComparator());
    private final UpdaterImplementation<Listener, Event, Progress, Result, LocalContentRepresentation, MainFileParserResult, Version> containingUpdaterImplementation;
    private final Context context;
    /**
     * Zero until doInBackground copies the executed argument into it; the constructor does not set
     * it.
     */
    private int httpDownloadBufferSize;
    private final Object clientData;
    private final String productId;

    protected abstract Event createEvent();

    protected abstract MainFileParser<MainFileParserResult> createMainFileParser(String str) throws MainFileParserException;

    protected abstract Progress createProgress(int i, int i2);

    protected abstract Result getResultFileSystemException();

    protected abstract Result getResultMainFileParserException();

    protected abstract Result getResultNetworkException();

    protected abstract Result getResultOutOfMemoryException();

    protected abstract Result getResultUnknownException();

    protected abstract Result getResultUserCancelledException();

    protected abstract Result proceedAccordingToMainFile(MainFileParserResult mainfileparserresult) throws UserCancelledException, FileSystemException, NetworkException, OutOfMemoryException;

    /**
     * Streams the main file to disk by alternating read and write until read reports no more data;
     * the downloader is closed in finally, even on failure.
     */
    private File downloadMainFile(String mainFileUrlString) throws NetworkException, FileSystemException, OutOfMemoryException {
        Log.i("Downloading main file");
        Downloader downloader = null;
        try {
            downloader = new Downloader(this.context, mainFileUrlString, this.httpDownloadBufferSize);
            while (downloader.read()) {
                downloader.write();
            }
            File file = downloader.getDownloadedFile();
            return file;
        } finally {
            if (downloader != null) {
                downloader.close();
            }
        }
    }

    /**
     * Runs the same loop as the instance version, but derives the URL itself from the product id
     * and never touches the cache.
     */
    @Deprecated
    public static File downloadMainFile(Context context, int httpDownloadBufferSize, String productId) throws NetworkException, FileSystemException, OutOfMemoryException {
        Downloader downloader = null;
        try {
            downloader = new Downloader(context, MainFileUrl.get(context, productId), httpDownloadBufferSize);
            while (downloader.read()) {
                downloader.write();
            }
            File file = downloader.getDownloadedFile();
            return file;
        } finally {
            if (downloader != null) {
                downloader.close();
            }
        }
    }

    /**
     * Rejoins the file line by line with \n, so \r\n endings become \n and the result ends with a
     * newline unless the file is empty, which yields an empty string. Any IOException, including a
     * missing file, is logged and rethrown as FileSystemException.
     */
    private static String getDownloadedMainFileContent(File file) throws FileSystemException {
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            try {
                StringBuilder builder = new StringBuilder();
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        return builder.toString();
                    }
                    builder.append(line);
                    builder.append("\n");
                }
            } finally {
                bufferedReader.close();
            }
        } catch (IOException e) {
            Log.e("Could not open downloaded main file", e);
            throw new FileSystemException();
        }
    }

    // Compares URLs with their query parameters ignored, so cache entries are keyed by location only.
    private static final class CacheComparator implements Comparator<String> {
        private CacheComparator() {
        }

        @Override
        public int compare(String lhs, String rhs) {
            return getUrlWithoutParameters(lhs).compareTo(getUrlWithoutParameters(rhs));
        }

        /**
         * Rebuilds scheme, authority and path, dropping query and fragment; URI.create throws
         * IllegalArgumentException for a string that is not a valid URI, and that surfaces through
         * the cache lookup.
         */
        private static String getUrlWithoutParameters(String urlString) {
            URI uri = URI.create(urlString);
            return uri.getScheme() + "//" + uri.getAuthority() + uri.getPath();
        }
    }

    /**
     * Downloads content while publishing progress, polling isCancelled between reads so that
     * cancellation stops the loop after the current read.
     */
    protected final File downloadContentToFile(String contentUrl) throws FileSystemException, NetworkException, UserCancelledException, OutOfMemoryException {
        Downloader downloader = null;
        try {
            downloader = new Downloader(getContext(), contentUrl, getHttpDownloadBufferSize());
            int publishes = 0;
            int contentLength = downloader.getContentLength();
            // A missing or zero length would make progress meaningless, so an estimate of 3145728
            // bytes (3 MiB) is used instead.
            if (contentLength <= 0) {
                Log.e("HTTP download size too small. Ignoring progress. Size: " + contentLength);
                contentLength = 3145728;
            }
            int cumulativeBufferSizes = 0;
            while (downloader.read() && !isCancelled()) {
                publishes++;
                downloader.write();
                cumulativeBufferSizes += downloader.getBytesRead();
                // The interval is recomputed on each pass from the current estimate; with 3145728
                // it is 32, so progress is published every 32 reads.
                if (publishes % getPublishProgressInterval(contentLength) == 0) {
                    // Keeps the reported total above the bytes received: with an estimate of
                    // 3145728 and 3200000 bytes received, the total becomes 6291456.
                    if (cumulativeBufferSizes > contentLength) {
                        contentLength *= 2;
                    }
                    publishProgress(createProgress(cumulativeBufferSizes, contentLength));
                }
            }
            // Thrown after the loop, so the downloader is still closed by finally and
            // doInBackground maps the exception to the user-cancelled result.
            if (isCancelled()) {
                Log.i("User cancelled");
                throw new UserCancelledException();
            }
            // A final report, so listeners see the last byte count even when the number of reads
            // was not a multiple of the interval.
            publishProgress(createProgress(cumulativeBufferSizes, contentLength));
            File file = downloader.getDownloadedFile();
            return file;
        } finally {
            if (downloader != null) {
                downloader.close();
            }
        }
    }

    /**
     * Adds to the cache only while caching is enabled, checking the flag under the class monitor
     * so a concurrent enableMainFileCaching cannot slip between the check and the put.
     */
    private synchronized String getMainFileContentViaDownload(String mainFileUrlString) throws FileSystemException, NetworkException, OutOfMemoryException {
        File downloadedFile = downloadMainFile(mainFileUrlString);
        String content = getDownloadedMainFileContent(downloadedFile);
        synchronized (UpdateTask.class) {
            if (mainFileCachingEnabled) {
                MAIN_FILE_CACHE.put(mainFileUrlString, content);
            }
        }
        return content;
    }

    private static synchronized String tryToGetMainFileContentFromCache(String mainFileUrlString) {
        return MAIN_FILE_CACHE.get(mainFileUrlString);
    }

    /**
     * With caching on, a cache miss (null) falls back to downloading, which also fills the cache
     * for later tasks; with caching off, every call downloads.
     */
    private synchronized MainFileParserResult getMainFileParserResult() throws NetworkException, FileSystemException, MainFileParserException, OutOfMemoryException {
        String mainFileUrlString;
        String mainFileContentString;
        mainFileUrlString = MainFileUrl.get(getContext(), getProductId());
        if (!mainFileCachingEnabled) {
            mainFileContentString = getMainFileContentViaDownload(mainFileUrlString);
        } else {
            mainFileContentString = tryToGetMainFileContentFromCache(mainFileUrlString);
            if (mainFileContentString == null) {
                mainFileContentString = getMainFileContentViaDownload(mainFileUrlString);
            }
        }
        // Building the parser may throw MainFileParserException, which doInBackground maps to its
        // own result.
        MainFileParser<MainFileParserResult> mainFileParser = createMainFileParser(mainFileContentString);
        MainFileParserResult result = mainFileParser.getResult();
        return result;
    }

    @Override
    protected final Result doInBackground(Integer... httpDownloadBufferSizes) {
        try {
            this.httpDownloadBufferSize = httpDownloadBufferSizes[0].intValue();
            MainFileParserResult mainFileParserResult = getMainFileParserResult();
            return proceedAccordingToMainFile(mainFileParserResult);
        } catch (UserCancelledException e) {
            return getResultUserCancelledException();
        } catch (NetworkException e2) {
            return getResultNetworkException();
        } catch (FileSystemException e3) {
            return getResultFileSystemException();
        } catch (MainFileParserException e4) {
            return getResultMainFileParserException();
        } catch (OutOfMemoryException e5) {
            return getResultOutOfMemoryException();
        } catch (Exception e6) {
            Log.e("Unknown exception", e6);
            return getResultUnknownException();
        }
    }

    @Override
    protected final void onPreExecute() {
        Event event = createEvent();
        this.containingUpdaterImplementation.onUpdateStarted(event);
    }

    @Override
    protected final void onPostExecute(Result result) {
        // endUpdate runs before listeners hear of completion, so a listener may start a new update
        // from onUpdateCompleted without being refused as already running.
        TempFileCreator.deleteTemporaryFiles(this.context);
        this.containingUpdaterImplementation.endUpdate();
        Event event = createEvent();
        this.containingUpdaterImplementation.onUpdateCompleted(result, event);
    }

    @Override
    protected final void onCancelled(Result result) {
        // Mirrors onPostExecute, so a cancelled task also removes temp files and frees the updater
        // for a new start.
        TempFileCreator.deleteTemporaryFiles(this.context);
        this.containingUpdaterImplementation.endUpdate();
        Event event = createEvent();
        this.containingUpdaterImplementation.onUpdateCompleted(result, event);
    }

    @Override
    protected final void onProgressUpdate(Progress... values) {
        Event event = createEvent();
        // Only the first value is forwarded; it becomes the updater's current progress.
        this.containingUpdaterImplementation.onUpdateProgress(values[0], event);
    }

    protected final String getProductId() {
        return this.productId;
    }

    protected final Context getContext() {
        return this.context;
    }

    protected final int getHttpDownloadBufferSize() {
        return this.httpDownloadBufferSize;
    }

    protected final Object getClientData() {
        return this.clientData;
    }

    /**
     * Returns how many reads pass between reports: one for sizes below 100000, otherwise the size
     * divided by 100000 and rounded up, so 250000 gives 3.
     */
    protected static int getPublishProgressInterval(int estimatedHttpDownloadSize) {
        if (estimatedHttpDownloadSize >= 100000) {
            return (int) Math.ceil(estimatedHttpDownloadSize / 100000.0d);
        }
        return 1;
    }

    /**
     * Being static synchronized, the method already holds the class monitor; the inner block takes
     * the same reentrant monitor again.
     */
    public static synchronized void enableMainFileCaching(boolean enabled) {
        synchronized (UpdateTask.class) {
            if (mainFileCachingEnabled != enabled) {
                MAIN_FILE_CACHE.clear();
            }
            mainFileCachingEnabled = enabled;
        }
    }

    /**
     * The handler goes to the base async task; the buffer size arrives later through execute.
     */
    protected UpdateTask(UpdaterImplementation<Listener, Event, Progress, Result, LocalContentRepresentation, MainFileParserResult, Version> containingUpdaterImplementation, Context context, Handler handler, String productId, Object clientData) {
        super(handler);
        this.containingUpdaterImplementation = containingUpdaterImplementation;
        this.context = context;
        this.productId = productId;
        this.clientData = clientData;
    }
}
