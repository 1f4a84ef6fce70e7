/*
 * Adapts the generic EngineUpdateTask to the scan engine by supplying event and progress
 * factories, the main file parser, the engine file name for the device, and the mapping of each
 * outcome and exception category to a ScanEngineUpdateResult. The main file text goes into
 * MainFileParserForScanEngine, and its Result is read back here for the remote version and the
 * full and diff URLs. The constructor and both static helpers pass the EngineType.SCANENGINE type
 * string.
 */
package com.telnolin.android.commonappcomponents.updates.engines.scan;

import android.content.Context;
import android.os.Handler;

import com.telnolin.android.commonappcomponents.FirmwareInformation;
import com.telnolin.android.commonappcomponents.updates.EngineType;
import com.telnolin.android.commonappcomponents.updates.engines.EngineUpdateTask;
import com.telnolin.android.internal.utils.updating.MainFileParserException;

import java.io.File;

public final class ScanEngineUpdateTask
        extends EngineUpdateTask<ScanEngineUpdaterListener,
                                 ScanEngineUpdateEvent,
                                 ScanEngineUpdateProgress,
                                 ScanEngineUpdateResult,
                                 MainFileParserForScanEngine.Result> {


    /*default*/ ScanEngineUpdateTask(final ScanEngineUpdaterImplementation implementation, final Context context,
                                     final Handler originalThreadHandler, final String updateServer, final Object clientData,
                                     final File localContent) {
        // The updateServer received here is the main file URL that
        // ScanEngineUpdaterImplementation.createUpdateTask passes in.
        super(implementation, context, originalThreadHandler, updateServer, clientData, localContent, EngineType.SCANENGINE.getTypeOfEngine());
    }

    @Override
    protected ScanEngineUpdateEvent createEvent() {
        // Each call builds a new event carrying the client data stored when the task was created.
        return new ScanEngineUpdateEvent(getClientData());
    }

    @Override
    protected MainFileParserForScanEngine createMainFileParser(final String mainFileContent) throws MainFileParserException {
        // The parser reads the engine version inside its constructor, so a main file it cannot
        // process surfaces here as MainFileParserException.
        return new MainFileParserForScanEngine(mainFileContent);
    }

    @Override
    protected ScanEngineUpdateResult getResultUnknownException() {
        // Unknown exceptions and main file parser exceptions both map to INTERNAL_ERROR, so
        // listeners cannot tell them apart by result alone.
        return ScanEngineUpdateResult.INTERNAL_ERROR;
    }

    @Override
    protected ScanEngineUpdateProgress createProgress(int byteDownloadedSoFar, int bytesToBeDownloaded) {
        // The int counts widen to long; for example 2048 of 8192 bytes gives
        // getBytesDownloadedSoFar() 2048 and getBytesToBeDownloaded() 8192.
        return new ScanEngineUpdateProgress(byteDownloadedSoFar, bytesToBeDownloaded);
    }

    @Override
    protected ScanEngineUpdateResult getResultFileSystemException() {
        return ScanEngineUpdateResult.LOCAL_FILE_ERROR;
    }

    @Override
    protected ScanEngineUpdateResult getResultMainFileParserException() {
        return ScanEngineUpdateResult.INTERNAL_ERROR;
    }

    @Override
    protected ScanEngineUpdateResult getResultNetworkException() {
        return ScanEngineUpdateResult.DOWNLOAD_ERROR;
    }

    @Override
    protected ScanEngineUpdateResult getResultUserCancelledException() {
        return ScanEngineUpdateResult.CANCELLED;
    }

    /**
     * tries to restore a previous scan engine from another directory.
     * @return <code>true</code> if the engine was restored from <code>previousScanEngineDirectory</code>
     * into <code>scanEngineDirectory</code>.
     */
    public static boolean revertScanEngine(final File scanEngineDirectory, final File previousScanEngineDirectory) {
        // Static, so it can be called without a task instance.
        return revertEngine(scanEngineDirectory, previousScanEngineDirectory, EngineType.SCANENGINE.getTypeOfEngine());
    }

    /**
     * deletes a "previous" scan engine, which is used to revert the engine to an earlier version.
     */
    public static void deletePreviousScanEngine(final File scanEngineDirectory) {
        deletePreviousEngine(scanEngineDirectory, EngineType.SCANENGINE.getTypeOfEngine());
    }


    @Override
    protected String getBasicFilename() {
        // Uses the same isSupportedArm64 check as MainFileParserForScanEngine, so on an arm64
        // device the name "ikarust3_andarm64" pairs with the version from the "t3modul_arm64"
        // entry; on any other device "ikarust3_arm5" pairs with "t3modul".
        if (FirmwareInformation.isSupportedArm64()) {
            return "ikarust3_andarm64";
        }

        return "ikarust3_arm5";
    }

    @Override
    protected int getRemoteEngineVersion(MainFileParserForScanEngine.Result mainFileParserResult) {
        // Returns the version that the parser stored while it was being constructed from the main
        // file.
        return mainFileParserResult.getRemoteScanEngineVersion();
    }

    @Override
    protected String getDiffUrl(MainFileParserForScanEngine.Result mainFileParserResult) {
        return mainFileParserResult.getDiffUrl();
    }

    @Override
    protected String getFullUrl(MainFileParserForScanEngine.Result mainFileParserResult) {
        return mainFileParserResult.getFullUrl();
    }

    @Override
    protected ScanEngineUpdateResult getResultUpToDate() {
        return ScanEngineUpdateResult.SCAN_ENGINE_WAS_UP_TO_DATE;
    }

    @Override
    protected ScanEngineUpdateResult getResultInternalError() {
        return ScanEngineUpdateResult.INTERNAL_ERROR;
    }

    @Override
    protected ScanEngineUpdateResult getResultUpdated() {
        return ScanEngineUpdateResult.SCAN_ENGINE_UPDATED;
    }

    @Override
    protected ScanEngineUpdateResult getResultOutOfMemoryException() {
        return ScanEngineUpdateResult.DOWNLOAD_ERROR;
    }
}
