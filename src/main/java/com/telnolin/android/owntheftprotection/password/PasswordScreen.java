package com.telnolin.android.owntheftprotection.password;

import com.telnolin.android.guicomponents.TorrilixActivityOrFragment;

/**
 * Marker type for screens the password and PIN checkers work with. It adds nothing to
 * TorrilixActivityOrFragment.
 */
public interface PasswordScreen extends TorrilixActivityOrFragment
{
}
