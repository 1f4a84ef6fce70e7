/*
 * Displays the change-password layout and, on init, registers itself with Logger as a
 * PasswordListener so it receives password callbacks.
 */
package com.torrilix.mobile.security.fragments;

import com.torrilix.mobile.security.R;
import com.torrilix.mobile.security.mainscreen.TorrilixFragment;

import unnamed.Logger;
import unnamed.PasswordListener;

public final class ChangePasswordNonXlarge extends TorrilixFragment implements PasswordListener
{

	@Override
	protected final void init()
	{
		Logger.registerPasswordListener(this);
	}

	@Override
	protected final int getLayout()
	{
		return R.layout.change_password_screen;
	}
}
