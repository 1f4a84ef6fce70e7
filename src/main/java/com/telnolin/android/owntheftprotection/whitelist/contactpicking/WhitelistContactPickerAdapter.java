/*
 * Renders each contact as one row in a dropdown list. getView reuses the row passed back to it, or
 * builds a new one through getContactView. It then fills in the name and the number. A contact
 * with an empty number gets the no-phone-number text and a disabled row.
 */
package com.telnolin.android.owntheftprotection.whitelist.contactpicking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnolin.android.owntheftprotection.R;

import java.util.List;

class WhitelistContactPickerAdapter extends ArrayAdapter<WhitelistContactPickerContact> {

    WhitelistContactPickerAdapter(Context context, List<WhitelistContactPickerContact> contacts) {
        super(context, R.layout.whitelist_contact_picker_item, contacts);
    }

    /**
     * A new row is a LinearLayout with the item layout inflated into it (attach is true). A
     * recycled row is therefore cast straight to LinearLayout. That cast holds only for rows this
     * method created.
     */
    private LinearLayout getContactView(View convertView) {
        LinearLayout contactView = null;
        if (convertView == null) {
            contactView = new LinearLayout(getContext());
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.whitelist_contact_picker_item, contactView, true);
        }
        else
            contactView = (LinearLayout) convertView;

        return contactView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LinearLayout contactView = getContactView(convertView);
        TextView name = (TextView)contactView.findViewById(R.id.whitelistContactPickerName);
        TextView phoneNumber = (TextView)contactView.findViewById(R.id.whitelistContactPickerPhoneNumber);
        WhitelistContactPickerContact contact = getItem(position);
        name.setText(contact.getName());
        String number = contact.getPhoneNumber();
        // Both branches set the enabled state, because a recycled row keeps the state left by the
        // contact it showed before.
        if (!number.equals("")) {
            phoneNumber.setText (number);
            contactView.setEnabled(true);
        }
        else {
            phoneNumber.setText (R.string.no_phone_number);
            contactView.setEnabled(false);
        }

        return contactView;
    }
}
