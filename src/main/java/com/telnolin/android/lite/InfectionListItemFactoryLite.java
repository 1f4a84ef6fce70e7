/*
 * Infection-list factory hook that builds a new InfectionListItemLite, from the given context and
 * infection, each time the list asks for an item.
 */
package com.telnolin.android.lite;

import android.content.Context;

import com.telnolin.android.guicomponents.InfectionList;
import com.telnolin.android.guicomponents.InfectionListItem;
import com.telnolin.android.malwaredetection.Infection;

final class InfectionListItemFactoryLite extends InfectionList.ItemFactory
{
	@Override
	protected InfectionListItem doCreate(Context context, Infection malware)
	{
		return new InfectionListItemLite(context, malware);
	}
}
