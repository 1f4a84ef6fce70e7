/*
 * Drives the SMS filter screen: a section for an automatic answer SMS and access to the blacklist
 * editor. On tablets the editor is embedded in this layout; its panel is restored in init and
 * saved, along with the editor's changes, in cleanup. On other devices onEditClicked loads
 * BlacklistNonXlarge instead. init registers a preference listener that cleanup removes. Each
 * preference change shows or hides the answer controls according to whether answer SMS is enabled.
 */
package com.torrilix.mobile.security.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.torrilix.mobile.security.TorrilixApplication;
import com.torrilix.mobile.security.R;
import com.torrilix.mobile.security.mainscreen.TorrilixFragment;
import com.torrilix.mobile.security.view.blacklisteditor.BlacklistEditor;

import unnamed.AnswerSmsListener;
import unnamed.AppSettings;
import unnamed.BlacklistPanel;
import unnamed.DeviceTypeChecker;
import unnamed.EditAnswerSmsListener;
import unnamed.SmsBlacklistListener;

public final class SmsFilterScreen extends TorrilixFragment implements SharedPreferences.OnSharedPreferenceChangeListener
{

	/**
	 * Only valid on tablets, whose layout contains the embedded editor; every caller here checks
	 * isTablet first.
	 */
	private BlacklistEditor getEditor()
	{
		assert DeviceTypeChecker.isTablet();
		return (BlacklistEditor) findViewById(R.id.blacklistEditor);
	}

	@Override
	protected final void init()
	{	
		AppSettings.getInstance().registerPreferenceListener(this);

		final Button editButton = (Button) findViewById(R.id.editAnswersmsButton);
		editButton.setOnClickListener(new EditAnswerSmsListener(this));
		final Button smsblacklistButton = (Button) findViewById(R.id.buttonSmsblacklist);
		smsblacklistButton.setOnClickListener(new SmsBlacklistListener(this));
		final Button answersmsButton = (Button) findViewById(R.id.buttonAnswersms);
		final EditText editSaveTextbox = (EditText) findViewById(R.id.editAnswersmsEdittext);
		// The edit box is prefilled with the stored answer text, which onSaveClicked writes back.
		String answerSms = AppSettings.getInstance().getAnswerSmsText();
		editSaveTextbox.setText(answerSms);
		answersmsButton.setOnClickListener(new AnswerSmsListener(this));

		// Applies the current enabled state once, because the listener only reacts to later
		// changes.
		updateAnswerSectionVisibility();
		
		if (DeviceTypeChecker.isTablet())
		{
			boolean historyActive = AppSettings.getInstance().isHistoryPanelSelected();
			if (historyActive) getEditor().setCurrentPanel(BlacklistPanel.HISTORY);
			else
				getEditor().setCurrentPanel(BlacklistPanel.MANUAL_ENTERING_AND_CONTACTS);
		}
	}

	@Override
	protected final void cleanup()
	{
		if (DeviceTypeChecker.isTablet())
		{
			// Commits the editor's pending changes, then records which panel was open so init can
			// reopen it next time.
			getEditor().commit();
			BlacklistPanel currentPanel = getEditor().getCurrentPanel();
			boolean historyActive = (currentPanel == BlacklistPanel.HISTORY);
			AppSettings.getInstance().setHistoryPanelSelected(historyActive);
		}
		AppSettings.getInstance().unregisterPreferenceListener(this);	
	}

	/**
	 * On tablets, toggles the embedded editor and swaps the blacklist button label between its
	 * show and hide texts. For example, a GONE editor becomes VISIBLE and the label becomes
	 * smsblacklist_button_hide. Elsewhere the editor opens as its own screen.
	 */
	public final void onEditClicked()
	{
		if (DeviceTypeChecker.isTablet())
		{
			final Button smsblacklistButton = (Button) findViewById(R.id.buttonSmsblacklist);
			// Switch visibilty
			if (getEditor().getVisibility() == View.GONE)
			{
				getEditor().setVisibility(View.VISIBLE);
				smsblacklistButton.setText(TorrilixApplication.getAppContext()
						.getString(R.string.smsblacklist_button_hide));
			}
			else
			{
				getEditor().setVisibility(View.GONE);
				smsblacklistButton.setText(TorrilixApplication.getAppContext()
						.getString(R.string.smsblacklist_button));
			}
		}
		else
		{
			loadFragment(BlacklistNonXlarge.class);
		}
	}

	public final void onSaveClicked()
	{
		// getCurrentFocus returns null when no view holds focus. The keyboard is hidden only when
		// a focused view can supply a window token.
		if(getActivity().getCurrentFocus() != null) {
			final InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE
				);
			inputManager.hideSoftInputFromWindow(
					getActivity().getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS
				);
		}
		
		// Find viewgroup
		final ViewGroup editTextGroup = (ViewGroup) findViewById(R.id.answersmsView);
		// Get typed text
		final EditText editText = (EditText) findViewById(R.id.editAnswersmsEdittext);
		// The text is saved exactly as typed, including an empty string.
		final String replaceText = editText.getText().toString();		
		// Save typed text persistent
		AppSettings.getInstance().setAnswerSmsText(replaceText);
		// Remove textbox and button
		editTextGroup.setVisibility(View.GONE);
		final Button smsblacklistButton = (Button) findViewById(R.id.buttonSmsblacklist);
		smsblacklistButton.setText(TorrilixApplication.getAppContext().getString(
				R.string.smsblacklist_button));
		final Button answersmsButton = (Button) findViewById(R.id.buttonAnswersms);
		answersmsButton.setText(R.string.answersms_button);
	}

	/**
	 * Toggles the answer editing group. The button reads smsanswer_close while the group is open
	 * and answersms_button while it is closed.
	 */
	public final void onAnswerClicked()
	{
		final View answerSmsView = findViewById(R.id.answersmsView);					
		final Button answerButton = (Button)findViewById(R.id.buttonAnswersms);

		boolean visible = answerSmsView.getVisibility() == View.VISIBLE;			
		if (visible) 
		{
			answerSmsView.setVisibility(View.GONE);			
			answerButton.setText(R.string.answersms_button);
		}
		else 
		{
			answerSmsView.setVisibility(View.VISIBLE);	
			answerButton.setText(R.string.smsanswer_close);
		}
	}

	@Override
	protected final int getLayout()
	{
		return R.layout.sms_filter_screen;
	}

	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// Any preference key triggers the update, not only the answer setting. The view check
		// avoids touching views that no longer exist.
		if (isViewAvailable()) updateAnswerSectionVisibility();
	}

	private void updateAnswerSectionVisibility()
	{
		boolean visible = AppSettings.getInstance().isAnswerSmsEnabled();
		findViewById(R.id.answerButtonEditGroup).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

}
