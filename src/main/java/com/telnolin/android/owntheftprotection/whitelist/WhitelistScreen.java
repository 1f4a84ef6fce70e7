/*
 * Fragment that shows the whitelist screen layout. Its cleanup hands off to the embedded
 * WhitelistEditor, so the editor stops listening for whitelist changes.
 */
package com.telnolin.android.owntheftprotection.whitelist;

import com.telnolin.android.guicomponents.mainscreen.TorrilixFragment;
import com.telnolin.android.owntheftprotection.R;

/**
 * Fragment holding the Manual whitelisting screen
 */
public class WhitelistScreen extends TorrilixFragment {

	private WhitelistEditor getEditor() {
		return (WhitelistEditor) findViewById(R.id.whitelistEditor);
	}

	@Override
	protected void cleanup() {
		getEditor().cleanup();
	}

	@Override
	protected int getLayout() {
		return R.layout.whitelist_screen;
	}
}
