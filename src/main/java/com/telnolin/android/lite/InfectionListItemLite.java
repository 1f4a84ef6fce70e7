/*
 * Infection list row for the lite build that keeps the base row behavior. It only fixes the
 * category string to "IMSA" and sends license lookups to the shared TorrilixLicenseStoreLite
 * singleton.
 */
package com.telnolin.android.lite;

import android.content.Context;

import com.telnolin.android.endconsumerappcomponents.scanner.infections.EndConsumerInfectionListItem;
import com.telnolin.android.ikaruslicensing.TorrilixLicenseStore;
import com.telnolin.android.malwaredetection.Infection;

public final class InfectionListItemLite extends EndConsumerInfectionListItem
{

	InfectionListItemLite(Context context, Infection infection)
	{
		super(context, infection);
	}

	@Override
	protected String getTicketCategory()
	{
		return "IMSA";
	}

	@Override
	protected TorrilixLicenseStore getLicenseStore()
	{
		return TorrilixLicenseStoreLite.getInstance();
	}

}
