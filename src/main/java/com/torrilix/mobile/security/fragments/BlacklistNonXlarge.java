/*
 * Shows the blacklist editor as a screen of its own and reopens it on whichever panel was last
 * active. init reads the saved history-panel flag from AppSettings to pick the panel. cleanup
 * writes the flag back from the editor's current panel and then commits the editor's changes.
 */
package com.torrilix.mobile.security.fragments;

import com.torrilix.mobile.security.R;
import com.torrilix.mobile.security.mainscreen.TorrilixFragment;
import com.torrilix.mobile.security.view.blacklisteditor.BlacklistEditor;

import unnamed.AppSettings;
import unnamed.BlacklistPanel;

public class BlacklistNonXlarge extends TorrilixFragment
{


	private BlacklistEditor getEditor()
	{
		return (BlacklistEditor) findViewById(R.id.blacklistEditor);
	}

	@Override
	protected void init()
	{
		boolean historyActive = AppSettings.getInstance().isHistoryPanelSelected();
		if (historyActive) getEditor().setCurrentPanel(BlacklistPanel.HISTORY);
		else
			getEditor().setCurrentPanel(BlacklistPanel.MANUAL_ENTERING_AND_CONTACTS);
	}
	
	@Override
	protected void cleanup() {
		BlacklistPanel currentPanel = getEditor().getCurrentPanel();
		boolean historyActive = (currentPanel == BlacklistPanel.HISTORY);
		AppSettings.getInstance().setHistoryPanelSelected(historyActive);
		getEditor().commit();		
	}


	@Override
	protected int getLayout() {
		return R.layout.blacklist_screen;
	}

}
