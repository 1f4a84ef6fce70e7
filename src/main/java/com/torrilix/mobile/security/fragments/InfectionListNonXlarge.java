/*
 * Lists detected infections and switches to the antivirus screen once none remain. init subscribes
 * to VirusScanner events and loads the list, and cleanup unsubscribes and unloads it, so the two
 * stay paired. Of the scanner callbacks, only onVirusRemoved acts.
 */
package com.torrilix.mobile.security.fragments;

import android.view.WindowManager;

import com.torrilix.mobile.security.R;
import com.torrilix.mobile.security.mainscreen.TorrilixFragment;
import com.torrilix.mobile.security.scanner.VirusScanner;
import com.torrilix.mobile.security.view.InfectionList;

import unnamed.InfectionRegistry;
import unnamed.ServiceStateListener;

public final class InfectionListNonXlarge extends TorrilixFragment implements ServiceStateListener
{

	@Override
	protected final void init()
	{
		VirusScanner.getInstance().addListener(this);
		getInfectionList().loadItems();
		// Asks the window not to open the soft keyboard when this screen appears.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);		
	}

	@Override
	protected final int getLayout()
	{
		return R.layout.infection_list_non_xlarge;
	}

	private InfectionList getInfectionList()
	{
		return (InfectionList) findViewById(R.id.infectionList);
	}

	@Override
	protected final void cleanup()
	{
		VirusScanner.getInstance().removeListener(this);
		getInfectionList().unloadItems();
	}

	@Override
	public final void onScanStarted()
	{
	}

	@Override
	public final void onVirusRemoved()
	{
		// Reloads the registry before the emptiness check, so the check uses freshly loaded data
		// rather than an earlier snapshot. For example, after the only infection is removed the
		// list is empty and the screen moves to AntiVirusScreen.
		InfectionRegistry.load();
		if (InfectionRegistry.getInfections().isEmpty())
		{
			loadFragment(AntiVirusScreen.class);
		}
	}

	@Override
	public final void onVirusFound()
	{
	}

	@Override
	public final void onScanCompleted()
	{
	}
	
	@Override
	public final void onInfectedRescanCompleted(){
	}

	@Override
	public final void onScanProgress()
	{
	}

	@Override
	public final void onIgnoreListModified()
	{		
	}

}
