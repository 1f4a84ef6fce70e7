/*
 * Reads the scan engine version from a main update file and bundles it with the full and diff
 * download URLs parsed by the standard parser base. The constructor runs the base parsing first
 * and then setVersion, so a MainFileParserException from either step means no parser is created.
 * getResult builds the Result that ScanEngineUpdateTask reads through getRemoteScanEngineVersion,
 * getFullUrl and getDiffUrl.
 */
package com.telnolin.android.commonappcomponents.updates.engines.scan;

import com.telnolin.android.commonappcomponents.FirmwareInformation;
import com.telnolin.android.internal.utils.updating.MainFileParserException;
import com.telnolin.android.internal.utils.updating.MainFileParserForStandardPl;

/**
 * Parser for the content of a "main file" that's giving
 * information about the scan engine version.
 */
public final class MainFileParserForScanEngine
            extends MainFileParserForStandardPl<MainFileParserForScanEngine.Result> {

    private static final String SCAN_ENGINE_KEY = "t3modul";
    private static final String SCAN_ENGINE_KEY_64 = "t3modul_arm64";
    private int remoteScanEngineVersion = -1;

    MainFileParserForScanEngine(final String mainFileContent) throws MainFileParserException {
        super(mainFileContent);
        setVersion();
    }

    private void setVersion() throws MainFileParserException {
        // On arm64 devices the version comes from the "t3modul_arm64" entry; on any other device
        // it comes from "t3modul".
        remoteScanEngineVersion = getVersion(FirmwareInformation.isSupportedArm64() ? SCAN_ENGINE_KEY_64 : SCAN_ENGINE_KEY);
    }

    @Override
    protected Result getResult() {
        return new Result(getFullUrl(), getDiffUrl(), remoteScanEngineVersion);
    }

    static final class Result extends MainFileParserForStandardPl.Result {
        private final int remoteScanEngineVersion;

        Result(final String fullUrl, final String diffUrl, final int remoteScanEngineVersion) {
            super(fullUrl, diffUrl);
            this.remoteScanEngineVersion = remoteScanEngineVersion;
        }

        int getRemoteScanEngineVersion() {
            return remoteScanEngineVersion;
        }
    }
}
