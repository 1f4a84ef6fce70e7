/*
 * Adapts the generic EngineUpdateTask to the antispam engine by supplying event and progress
 * factories, the main file parser, the engine file name for the device, and the mapping of each
 * outcome and exception category to an AntiSpamEngineUpdateResult. The main file text goes into
 * MainFileParserForAntiSpamEngine, and its Result is read back here for the remote version and the
 * full and diff URLs. The constructor and both static helpers pass the EngineType.ANTISPAMENGINE
 * type string.
 */
package com.telnolin.android.commonappcomponents.updates.engines.antispam;

import android.content.Context;
import android.os.Handler;

import com.telnolin.android.commonappcomponents.FirmwareInformation;
import com.telnolin.android.commonappcomponents.updates.EngineType;
import com.telnolin.android.commonappcomponents.updates.engines.EngineUpdateTask;
import com.telnolin.android.internal.utils.updating.MainFileParserException;

import java.io.File;

public final class AntiSpamEngineUpdateTask
        extends EngineUpdateTask<AntiSpamEngineUpdaterListener,
                                 AntiSpamEngineUpdateEvent,
                                 AntiSpamEngineUpdateProgress,
                                 AntiSpamEngineUpdateResult,
                                 MainFileParserForAntiSpamEngine.Result> {

    /*default*/ AntiSpamEngineUpdateTask(final AntiSpamEngineUpdaterImplementation implementation, final Context context,
                                         final Handler originalThreadHandler, final String updateServer, final Object clientData,
                                         final File localContent) {
        // The updateServer received here is the main file URL that
        // AntiSpamEngineUpdaterImplementation.createUpdateTask passes in.
        super(implementation, context, originalThreadHandler, updateServer, clientData, localContent, EngineType.ANTISPAMENGINE.getTypeOfEngine());
    }

    @Override
    protected AntiSpamEngineUpdateEvent createEvent() {
        // Each call builds a new event carrying the client data stored when the task was created.
        return new AntiSpamEngineUpdateEvent(getClientData());
    }

    @Override
    protected MainFileParserForAntiSpamEngine createMainFileParser(final String mainFileContent) throws MainFileParserException {
        // The parser reads the engine version inside its constructor, so a main file it cannot
        // process surfaces here as MainFileParserException.
        return new MainFileParserForAntiSpamEngine(mainFileContent);
    }

    @Override
    protected AntiSpamEngineUpdateResult getResultUnknownException() {
        // Unknown exceptions and main file parser exceptions both map to INTERNAL_ERROR, so
        // listeners cannot tell them apart by result alone.
        return AntiSpamEngineUpdateResult.INTERNAL_ERROR;
    }

    @Override
    protected AntiSpamEngineUpdateProgress createProgress(int byteDownloadedSoFar, int bytesToBeDownloaded) {
        // The int counts widen to long; for example 1024 of 4096 bytes gives
        // getBytesDownloadedSoFar() 1024 and getBytesToBeDownloaded() 4096.
        return new AntiSpamEngineUpdateProgress(byteDownloadedSoFar, bytesToBeDownloaded);
    }

    @Override
    protected AntiSpamEngineUpdateResult getResultFileSystemException() {
        return AntiSpamEngineUpdateResult.LOCAL_FILE_ERROR;
    }

    @Override
    protected AntiSpamEngineUpdateResult getResultMainFileParserException() {
        return AntiSpamEngineUpdateResult.INTERNAL_ERROR;
    }

    @Override
    protected AntiSpamEngineUpdateResult getResultNetworkException() {
        return AntiSpamEngineUpdateResult.DOWNLOAD_ERROR;
    }

    @Override
    protected AntiSpamEngineUpdateResult getResultUserCancelledException() {
        return AntiSpamEngineUpdateResult.CANCELLED;
    }

    /**
     * tries to restore a previous antispam engine from another directory.
     * @return <code>true</code> if the engine was restored from <code>previousAntiSpamEngineDirectory</code>
     * into <code>antiSpamEngineDirectory</code>.
     */
    public static boolean revertAntiSpamEngine(final File antiSpamEngineDirectory, final File previousAntiSpamEngineDirectory) {
        // Static, so it can be called without a task instance.
        return revertEngine(antiSpamEngineDirectory, previousAntiSpamEngineDirectory, EngineType.ANTISPAMENGINE.getTypeOfEngine());
    }

    /**
     * deletes a "previous" antispam engine, which is used to revert the engine to an earlier version.
     */
    public static void deletePreviousAntiSpamEngine(final File antiSpamEngineDirectory) {
        deletePreviousEngine(antiSpamEngineDirectory, EngineType.ANTISPAMENGINE.getTypeOfEngine());
    }


    @Override
    protected String getBasicFilename() {
        // Uses the same isSupportedArm64 check as MainFileParserForAntiSpamEngine, so on an arm64
        // device the name "antispam_andarm64" pairs with the version read from the
        // "antispam_arm64" entry; on any other device "antispam_arm5" pairs with the "antispam"
        // entry.
        if (FirmwareInformation.isSupportedArm64()) {
            return "antispam_andarm64";
        }

        return "antispam_arm5";
    }

    @Override
    protected int getRemoteEngineVersion(MainFileParserForAntiSpamEngine.Result mainFileParserResult) {
        // Returns the version that the parser stored while it was being constructed from the main
        // file.
        return mainFileParserResult.getRemoteAntiSpamEngineVersion();
    }

    @Override
    protected String getDiffUrl(MainFileParserForAntiSpamEngine.Result mainFileParserResult) {
        return mainFileParserResult.getDiffUrl();
    }

    @Override
    protected String getFullUrl(MainFileParserForAntiSpamEngine.Result mainFileParserResult) {
        return mainFileParserResult.getFullUrl();
    }

    @Override
    protected AntiSpamEngineUpdateResult getResultUpToDate() {
        return AntiSpamEngineUpdateResult.ANTI_SPAM_ENGINE_WAS_UP_TO_DATE;
    }

    @Override
    protected AntiSpamEngineUpdateResult getResultInternalError() {
        return AntiSpamEngineUpdateResult.INTERNAL_ERROR;
    }

    @Override
    protected AntiSpamEngineUpdateResult getResultUpdated() {
        return AntiSpamEngineUpdateResult.ANTI_SPAM_ENGINE_UPDATED;
    }

    @Override
    protected AntiSpamEngineUpdateResult getResultOutOfMemoryException() {
        return null;
    }
}
