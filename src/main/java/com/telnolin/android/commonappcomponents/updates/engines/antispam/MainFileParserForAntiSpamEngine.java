/*
 * Reads the antispam engine version out of a main update file and bundles it with the download
 * URLs. The constructor first lets the standard parser base process the text and then calls
 * setVersion. Either step can throw MainFileParserException, in which case no parser is created.
 * getResult combines the base's full and diff URLs with the version into a Result.
 * AntiSpamEngineUpdateTask reads that Result through getRemoteEngineVersion, getFullUrl and
 * getDiffUrl.
 */
package com.telnolin.android.commonappcomponents.updates.engines.antispam;

import com.telnolin.android.commonappcomponents.FirmwareInformation;
import com.telnolin.android.internal.utils.updating.MainFileParserException;
import com.telnolin.android.internal.utils.updating.MainFileParserForStandardPl;

/**
 * Parser for the content of a "main update file" that's giving update operations
 * for the antispam engine. The engine version is read from the <code>antispam</code>
 * or <code>antispam_arm64</code> entry, depending on the device's architecture.
 */
public final class MainFileParserForAntiSpamEngine
            extends MainFileParserForStandardPl<MainFileParserForAntiSpamEngine.Result> {

    private static final String ANTI_SPAM_ENGINE_KEY = "antispam";
    private static final String ANTI_SPAM_ENGINE_KEY_64 = "antispam_arm64";
    /**
     * Overwritten by setVersion during construction; -1 is only its value before that call.
     */
    private int remoteAntiSpamEngineVersion = -1;

    MainFileParserForAntiSpamEngine(final String mainFileContent) throws MainFileParserException {
        super(mainFileContent);
        setVersion();
    }

    private void setVersion() throws MainFileParserException {
        remoteAntiSpamEngineVersion = getVersion(FirmwareInformation.isSupportedArm64() ? ANTI_SPAM_ENGINE_KEY_64 : ANTI_SPAM_ENGINE_KEY);
    }

    @Override
    protected Result getResult() {
        return new Result(getFullUrl(), getDiffUrl(), remoteAntiSpamEngineVersion);
    }

    static final class Result extends MainFileParserForStandardPl.Result {
        private final int remoteAntiSpamVersion;

        Result(final String fullUrl, final String diffUrl, final int remoteAntiSpamEngineVersion) {
            super(fullUrl, diffUrl);
            this.remoteAntiSpamVersion = remoteAntiSpamEngineVersion;
        }

        int getRemoteAntiSpamEngineVersion() {
            return remoteAntiSpamVersion;
        }
    }
}
