/*
 * Fragment screen that lists the app's missing permissions, one per line, and offers a button that
 * opens the app details through OpenAppDetailsListener. onInit builds the list once from
 * PermissionsHelper. refreshContent does nothing, so the text is rebuilt only when onInit runs
 * again.
 */
package com.telnolin.android.endconsumerappcomponents.common;

import android.widget.Button;
import android.widget.TextView;

import com.telnolin.android.endconsumergui.mainscreen.TorrilixSubMenuFragment;

import java.util.List;

import unnamed.OpenAppDetailsListener;
import unnamed.PermissionsHelper;
import unnamed.ResourceIds;
import unnamed.SafetyStatus;

public class PermissionsScreen extends TorrilixSubMenuFragment {
    @Override
    protected final int getLayoutId() {
        return ResourceIds.permissions_screen;
    }

    @Override
    protected final void onInit() {
        setTitleRes(ResourceIds.mainMenuSafetyStatus, ResourceIds.permissions_title);

        Button settingsButton = ((Button) findViewById(ResourceIds.buttonOpenAppDetails));
        settingsButton.setOnClickListener(new OpenAppDetailsListener(this));

        String permissionsListText = "";
        List<String> missingPermissions = PermissionsHelper.getMissingPermissions(getActivity());
        for (String permission: missingPermissions) {

            // Takes the text after the last dot, so android.permission.CAMERA gives CAMERA; a name
            // with no dot stays whole because lastIndexOf returns -1 and substring starts at 0.
            String subName = permission.substring(permission.lastIndexOf('.') + 1);
            // Looks for a string resource named after the lowercased short name, such as camera
            // for CAMERA. getIdentifier returns 0 when no such resource exists, and then the raw
            // short name is listed instead.
            int stringResourceId = getResources().getIdentifier(subName.toLowerCase(), "string", getActivity().getPackageName());
            if (stringResourceId != 0) {
                permissionsListText += getString(stringResourceId) + "\n";
            } else {
                permissionsListText += subName + "\n";
            }
        }

        ((TextView) findViewById(ResourceIds.missingPermissionsListTextView)).setText(permissionsListText);
    }

    @Override
    protected final void refreshContent() {
        // no action
    }

    @Override
    protected final SafetyStatus getSafetyInfo() {
        return null;
    }
}
