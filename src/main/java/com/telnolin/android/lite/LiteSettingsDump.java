/*
 * Builds the lite settings text by concatenating the key/value dumps of seven storages between two
 * rule lines. The order is fixed, starting with the activation-code storage and ending with the
 * USSD storage, and each dump reads from the given context.
 */
package com.telnolin.android.lite;

import android.content.Context;

import com.telnolin.android.commonappcomponents.log.SettingsDump;
import com.telnolin.android.commonappcomponents.malwaredetection.MalwareDetectionStorage;
import com.telnolin.android.commonappcomponents.updates.UpdatesStorage;
import com.telnolin.android.endconsumerappcomponents.EndConsumerAppStorage;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.TorrilixActivationCodeStorage;
import com.telnolin.android.guicomponents.EndConsumerGuiStorage;
import com.telnolin.android.owntheftprotection.TheftProtectionStorage;
import com.telnolin.android.ussd.UssdStorage;

final class LiteSettingsDump extends SettingsDump
{
	/**
	 * The result begins with two blank lines and the opening rule, ends with the closing rule and
	 * a newline, and places each storage dump right after the previous one with no separator
	 * added.
	 */
	@Override
	public String dumpSettings(Context context)
	{
		// @formatter:off
		return "\n\n################################################################\n\n" +
				"TORRILIX mobile.security " + "LITE" + " SETTINGS: \n\n" +
				TorrilixActivationCodeStorage.dumpStorageKeysAndValues(context) +
				TheftProtectionStorage.dumpStorageKeysAndValues(context) + 
				MalwareDetectionStorage.dumpStorageKeysAndValues(context) +
				UpdatesStorage.dumpStorageKeysAndValues(context) + 
				EndConsumerGuiStorage.dumpStorageKeysAndValues(context)+
				EndConsumerAppStorage.dumpStorageKeysAndValues(context)+
				UssdStorage.dumpStorageKeysAndValues(context)+
				"################################################################\n";
		// @formatter:on
	}
}
