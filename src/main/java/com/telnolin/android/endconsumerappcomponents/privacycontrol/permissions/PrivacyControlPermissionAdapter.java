/*
 * Backs a list of permission rows: each row shows a permission name and icon from a
 * PrivacyControlPermissionModel and, when tapped, expands to list the apps holding that
 * permission. getView binds a row through a cached ViewHolder. It also attaches click listeners
 * that build the app rows on demand from PackageManager labels and icons, loaded with Glide.
 * Tapping an app row reveals a button that opens that app's system settings page. The adapter
 * reads the constructor's list on every call, so the caller's changes show up after
 * notifyDataSetChanged.
 */
package com.telnolin.android.endconsumerappcomponents.privacycontrol.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.endconsumerappcomponents.R;

import java.util.ArrayList;

/**
 * Custom Adapter class for the Listview
 */
class PrivacyControlPermissionAdapter extends BaseAdapter {

    /*********** Declare Used Variables *********/
    private final ArrayList data;
    /**
     * Static, so one inflater is shared by every instance, and each constructor replaces it with
     * one built from its own context.
     */
    private static LayoutInflater inflater = null;

    /*************  Constructor *****************/
    public PrivacyControlPermissionAdapter(Context context, ArrayList d) {
        /********** Take passed values **********/
        data = d;

        /***********  Layout inflator to call external xml layout () **********************/
        inflater = LayoutInflater.from(context);

    }

    /******** Size of the passed Arraylist, at least one row ************/
    public int getCount() {

        // An empty list still yields one row, so the list never shows as empty, and getView then
        // returns that row unbound. For example, 0 models gives 1 row and 3 models gives 3.
        if (data.size() <= 0) {
            return 1;
        }
        return data.size();
    }

    /**
     * Returns the position itself, not the model, so callers that need the model must read the
     * list directly.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    public static class ViewHolder {

        public TextView permissionName;
        public ImageView permissionIcon;
        public LinearLayout appsList;

    }

    /****** Depends upon data size called for each row , Create each ListView row *****/
    public View getView(int position, View convertView, final ViewGroup parent) {

        View vi = convertView;
        final ViewHolder holder;

        // Only a fresh row is inflated and given a holder; a recycled convertView already carries
        // its holder in its tag.
        if (convertView == null) {

            /****** Inflate privacy_control_permission_item layout for each row *******/
            vi = inflater.inflate(R.layout.privacy_control_permission_item, null);

            /****** View Holder Object to contain the row layout elements ******/

            holder = new ViewHolder();

            holder.permissionName = (TextView) vi.findViewById(R.id.permissionName);
            holder.permissionIcon = (ImageView) vi.findViewById(R.id.permissionIcon);
            holder.appsList = (LinearLayout) vi.findViewById(R.id.appListContainer);
            /************ Store holder as tag of the row view ************/
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        // Binding is skipped when the list is empty, since the single placeholder row from
        // getCount has no model behind it.
        if (data.size() > 0) {
            /***** Get each Model object from Arraylist ********/
            final PrivacyControlPermissionModel item = (PrivacyControlPermissionModel) data.get(position);

            /************  Set Model values in Holder elements ***********/

            holder.permissionName.setText(item.getPermission());
            holder.permissionIcon.setImageResource(item.getResourceId());

            final LinearLayout container = holder.appsList;

            // Setting the listener on every bind replaces the one left on a recycled row, so a tap
            // always acts on the model now at this position.
            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // if the apps list is displayed, hide it, otherwise show it
                    holder.appsList.setVisibility((holder.appsList.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE);

                    // fill the apps list with the apps corresponding to this permission
                    if (holder.appsList.getVisibility() == View.VISIBLE) {

                        final PackageManager packageManager = TorrilixApplication.getContext().getPackageManager();
                        LayoutInflater inflater = (LayoutInflater) TorrilixApplication.getContext()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        // Clears earlier children so that expanding the same row again does not
                        // add each app twice.
                        container.removeAllViews();

                        for (final String appId : item.getApps()) {
                            try {
                                // A package that is no longer installed throws
                                // NameNotFoundException here and is left out of the list, while
                                // the remaining apps still load.
                                String appName = packageManager.getApplicationLabel(packageManager.getApplicationInfo(appId, 0)).toString();


                                View v1 = inflater.inflate(R.layout.privacy_control_app_item, null);
                                TextView appNameView = (TextView) v1.findViewById(R.id.appName);
                                appNameView.setText(appName);
                                //Fill app icons
                                try {
                                    // When the icon fails to load, Glide falls back to the file
                                    // infection mipmap from the GUI components.
                                    Glide.with(TorrilixApplication.getContext()).load(packageManager.getApplicationIcon(appId)).error(Glide.with(TorrilixApplication.getContext()).load(com.telnolin.android.guicomponents.R.mipmap.icon_file_infection)).into((ImageView) v1.findViewById(R.id.appIcon));

                                } catch (OutOfMemoryError e) {
                                    // If building the icon request runs out of memory, the same
                                    // fallback image is loaded directly instead.
                                    Glide.with(TorrilixApplication.getContext()).load(R.mipmap.icon_file_infection).into((ImageView) v1.findViewById(R.id.appIcon));
                                }

                                //get permission button
                                final Button permissionButton = (Button) v1.findViewById(R.id.permissionsButton);
                                // Each app row toggles its own settings button: a tap shows the
                                // button when it is hidden and hides it when it is shown.
                                v1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //make button visible
                                        if (permissionButton.getVisibility() == View.GONE) {
                                            // Buttons only for Android 23 and higher; check if button is null
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionButton != null) {
                                                // On versions below M the button stays hidden, so no
                                                // settings shortcut is offered there.
                                                permissionButton.setVisibility(View.VISIBLE);
                                                permissionButton.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Points the system settings screen at this app's
                                                        // details page, using the package name captured from
                                                        // the loop.
                                                        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                                Uri.fromParts("package", appId, null));
                                                        // Lets the settings screen start as its own task.
                                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        // The start is skipped when no activity is current,
                                                        // so the tap then does nothing.
                                                        Activity activity = TorrilixApplication.getCurrentActivity();
                                                        if (activity != null) {
                                                            activity.startActivity(i);
                                                        }
                                                    }
                                                });

                                            }
                                        } else {
                                            //make button invisible
                                            permissionButton.setVisibility(View.GONE);

                                        }
                                    }
                                });

                                container.addView(v1);

                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
        return vi;
    }
}
