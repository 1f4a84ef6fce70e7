/*
 * Lets the user type a number and add it to the whitelist, and lists the current entries as
 * ItemInManualPanel rows. The editor registers itself with WhitelistManager when it is built.
 * Every change notification, and every add, posts one runnable that re-reads the whole whitelist
 * and rebuilds the rows. cleanup must be called when the view goes away, so that pending rebuilds
 * are dropped and notifications stop.
 */
package com.telnolin.android.owntheftprotection.whitelist;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.owntheftprotection.R;
import com.telnolin.android.owntheftprotection.whitelist.contactpicking.WhitelistContactPickingFacade;

import java.util.List;

/**
 * This class controls the surface that lets the user add contacts to the whitelist
 * and view the whitelist.
 *
 */
final class WhitelistEditor extends LinearLayout implements WhitelistEventListener {

	/**
	 * Created on the thread that builds the view, so posted rebuilds run there. Notifications can
	 * arrive from worker threads, for example after a delete.
	 */
	private final Handler updateListHandler = new Handler();
	/**
	 * Clears the second child of the list container and re-adds one row per entry, so the
	 * displayed list always mirrors the database.
	 */
	private final Runnable updateListHandlerRunnable = new Runnable() {

		@Override
		public void run() {
			List<WhitelistItem> whitelist = WhitelistManager.getInstance().getWhitelist();
			ViewGroup listContainer = (ViewGroup) findViewById(R.id.list);
			// the entries go into the 2nd child of the container
			((ViewGroup) listContainer.getChildAt(1)).removeAllViews();
			for (WhitelistItem item : whitelist) {
				ItemInManualPanel manuallyEnteredNumberItem = new ItemInManualPanel(getContext(), item);
				((ViewGroup) listContainer.getChildAt(1)).addView(manuallyEnteredNumberItem);
			}
		}
	};

	/**
	 * Constructs new whitelist editor object
	 * @param context context
	 * @param attrs attribute set
	 */
	public WhitelistEditor(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.whitelist_editor, this);

		Button buttonAdd = (Button) findViewById(R.id.buttonNew);
		buttonAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onAddClicked();
			}
		});

		AutoCompleteTextView tv = (AutoCompleteTextView) findViewById(R.id.whitelistContactPickerTextView);
		WhitelistContactPickingFacade.prepareTextView(tv);
		tv.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Both the hardware Enter key and the keyboard's Done action add the number.
				// Returning false lets the view still perform its default action.
				if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (actionId == EditorInfo.IME_ACTION_DONE)) {
					onAddClicked();
				}
				return false;
			}
		});

		WhitelistManager.getInstance().addListener(this);
		updateList();
	}

	private void updateList() {
		updateListHandler.post(updateListHandlerRunnable);
	}

	@Override
	public void onWhitelistChanged() {
		updateList();
	}

	private void onAddClicked() {

		AutoCompleteTextView contactPickerTextView = (AutoCompleteTextView) findViewById(R.id.whitelistContactPickerTextView);

		// The typed text is trimmed first. Text that is empty after trimming shakes the field
		// instead of adding an entry.
		String text = WhitelistContactPickingFacade.trimTextViewContents(contactPickerTextView.getText().toString());
		if (!text.equals("")) {
			addToWhitelist(text);
			contactPickerTextView.setText("");
		} else {
			/*
			 * Shake the text field when "add" is used while it is empty.
			 */
			contactPickerTextView.startAnimation(AnimationUtils.loadAnimation(TorrilixApplication.getContext(), R.anim.shake));
		}
	}

	/**
	 * Removes a pending rebuild and unregisters from the manager, so later whitelist changes no
	 * longer post work for this view.
	 */
	public void cleanup() {
		updateListHandler.removeCallbacks(updateListHandlerRunnable);
		WhitelistManager.getInstance().removeListener(this);
	}

	private void addToWhitelist(String number) {
		if (number != null) {
			PhoneNumber phoneNumber = new PhoneNumber(number);

			WhitelistManager.getInstance().addToWhitelist(phoneNumber);
		}
		// Refreshes directly as well, because the manager sends no notification when the number is
		// already on the list.
		updateList();
	}
}
