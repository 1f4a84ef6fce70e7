/*
 * Fragment for the change-password layout named by getLayoutId that, on init, passes itself to
 * PasswordScreenSetup.setup as the PasswordScreenListener for that screen.
 */
package com.telnolin.android.owntheftprotection.password;

import com.telnolin.android.endconsumergui.mainscreen.TorrilixFragment;

import unnamed.PasswordScreenListener;
import unnamed.PasswordScreenSetup;
import unnamed.ResourceIds;

public final class ChangePasswordNonXlarge extends TorrilixFragment implements PasswordScreenListener {

	@Override
	protected final void onInit() {
		PasswordScreenSetup.setup(this);
	}

	@Override
	protected final int getLayoutId() {
		return ResourceIds.change_password_screen;
	}

}
