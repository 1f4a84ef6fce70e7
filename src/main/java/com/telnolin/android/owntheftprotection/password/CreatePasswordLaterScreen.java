/*
 * Fragment that shows a password-entry form and, once a password is verified and saved, replaces
 * itself with either the theft protection screen or the standard main screen. On extra-large
 * screens onInit skips the form and navigates at once. On other screens it wires the next button
 * to a NextButtonListener and fills the fields, title and description. completeCreation is the
 * static entry point that runs verify, save and navigate in that order. onCleanup hides the soft
 * keyboard when leaving the screen.
 */
package com.telnolin.android.owntheftprotection.password;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.telnolin.android.endconsumergui.mainscreen.BasicMainScreen;
import com.telnolin.android.endconsumergui.mainscreen.TorrilixFragment;
import com.telnolin.android.owntheftprotection.TheftProtectionScreen;

import unnamed.ActivityProvider;
import unnamed.NextButtonListener;
import unnamed.PasswordCompletionCallback;
import unnamed.PasswordHelper;
import unnamed.PasswordTexts;
import unnamed.ResourceIds;
import unnamed.ViewUtils;

public final class CreatePasswordLaterScreen extends TorrilixFragment implements ActivityProvider {
	
	/**
	 * Picks the target from the inherited tag: a fragment tagged with TheftProtectionScreen.class
	 * goes back there, and any other tag, null included, goes to the standard main screen class.
	 */
	private void navigateAfterSetup() {
		if (TheftProtectionScreen.class.equals(tag))
			replaceFragment(TheftProtectionScreen.class);
		else
			replaceFragment(BasicMainScreen.getStandardFragmentClass());
	}
	
	public static void completeCreation(CreatePasswordLaterScreen fragment) {
		// Stops without saving or navigating when verification fails.
		if (!PasswordHelper.verifyPasswordSetup(fragment.getActivity(), new PasswordCompletionCallback(fragment)))
			return;
		
		// Saving comes before navigation, so the next fragment is shown only after the password
		// has been stored.
		PasswordHelper.savePassword(fragment);
		
		fragment.navigateAfterSetup();
	}
	
	@Override
	protected final void onInit() {
		// Extra-large screens show no form here and go straight to the next screen.
		if (ViewUtils.isXLargeScreen(getActivity())) {
			navigateAfterSetup();
		} else {
			Button next = (Button) findViewById(ResourceIds.buttonNext);
			
			// Checked only with assertions enabled; otherwise a missing button fails with a
			// NullPointerException on the next line.
			assert next != null : "next Button cannot be null";
			
			next.setOnClickListener(new NextButtonListener(this));
			PasswordHelper.setupPasswordFields(this);
			
			((TextView) findViewById(ResourceIds.Title)).setText(PasswordTexts.getInstance().getTitle());
			((TextView) findViewById(ResourceIds.above)).setText(PasswordTexts.getInstance().getDescription());
		}
	}

	@Override
	protected final void onCleanup() {
		// hideSoftInputFromWindow needs a window token, which is taken from the focused view; with
		// nothing focused there is no token and the keyboard is left alone.
		if (getActivity().getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			
			// HIDE_NOT_ALWAYS hides the keyboard unless the user opened it explicitly.
			inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected final int getLayoutId() {
		return ResourceIds.create_password_later_screen;
	}
	
}
