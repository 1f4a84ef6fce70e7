/*
 * Shows one whitelist entry as a row with the contact's name and the number, plus a delete button.
 * The second constructor takes a WhitelistItem and fills the row. The delete button opens a
 * confirmation dialog. On confirmation the number is removed through WhitelistManager on a new
 * thread, and the owning editor rebuilds its list when it is notified.
 */
package com.telnolin.android.owntheftprotection.whitelist;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnolin.android.commonappcomponents.TorrilixAlertDialog;
import com.telnolin.android.owntheftprotection.R;

/*
 * Represents a whitelist entry in the whitelist editor.
 */
final class ItemInManualPanel extends RelativeLayout {

	private final WhitelistItem item;

	/**
	 * Only inflates the layout. The item stays null, and neither the labels nor the delete
	 * listener are set.
	 */
	public ItemInManualPanel(final Context context, AttributeSet set) {
		super(context, set);
		item = null;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.whitelist_item, ItemInManualPanel.this);
	}

	ItemInManualPanel(final Context context, final WhitelistItem item) {
		super(context);
		this.item = item;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.whitelist_item, ItemInManualPanel.this);

		TextView nameTextView = (TextView) findViewById(R.id.textViewWhitelistItemName);
		TextView numberTextView = (TextView) findViewById(R.id.textViewWhitelistItemNumber);

		// getName queries the contacts provider and returns null when no contact matches the
		// number.
		String name = item.getName();

		nameTextView.setText(name);
		numberTextView.setText(item.getNumber().toString());

		ImageButton removeButton =(ImageButton) findViewById(R.id.whitelistDeleteButton);
		removeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onRemoveButtonClicked();
			}
		});

		// With no matching contact, a placeholder string is shown in dark grey so it cannot be
		// mistaken for a real name.
		if(name != null) {
			nameTextView.setText(name);
			nameTextView.setTextColor(nameTextView.getResources().getColor(R.color.textColorPrimary));
		} else {
			nameTextView.setText(R.string.whitelist_no_name);
			nameTextView.setTextColor(numberTextView.getResources().getColor(R.color.darkgrey));
		}
	}

	/**
	 * The dialog text names the entry by its contact name, or by its cleaned number when there is
	 * no contact.
	 */
	private void onRemoveButtonClicked() {
		TorrilixAlertDialog.showDialogWithCancelAndPositiveButton(getContext(), null,
				(String.format(getContext().getString(R.string.remove_whitelist_contact), (item.getName() != null) ? item.getName() : item.getNumber().toString())),
				true,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The delete runs off the UI thread. WhitelistManager then notifies its
						// listeners from that worker thread.
						new Thread(new Runnable() {

							@Override
							public void run() {
								WhitelistManager.getInstance().deleteFromWhitelist(item.getNumber());
							}
						}).start();
						dialog.dismiss();
					}
				}, getContext().getString(R.string.button_yes));
	}
}
