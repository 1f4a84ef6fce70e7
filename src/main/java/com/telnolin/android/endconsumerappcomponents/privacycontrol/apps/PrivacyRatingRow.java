/*
 * Builds one list row for a stored privacy rating: it shows the app name, a green, orange or red
 * status icon chosen from two thresholds, and the app icon loaded through Glide. Tapping the
 * header expands or collapses a details area. Every detail view follows the new visibility of the
 * permissions text, and the permission list is filled on the first expand that finds it empty. The
 * checkbox writes the ignored flag through PrivacyControlManager and dims the row. The buttons
 * open the system uninstall screen or the app settings screen from the current activity.
 */
package com.telnolin.android.endconsumerappcomponents.privacycontrol.apps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.privacycontrol.TorrilixAppPermissionRetriever;

import java.util.Locale;
import java.util.Map;

class PrivacyRatingRow extends RelativeLayout
{
    private final InternalPrivacyRating rating;
    private final Context context;
    /**
     * Ratings at or below this value get the green icon.
     */
    private final double safeThreshold;

    /**
     * Ratings at or above this value get the red icon, unless they already qualified as green.
     */
    private final double dangerousThreshold;


    /**
     * The layout is inflated with this view as its root, so the findViewById getters below can
     * reach its children; initialize must therefore run after inflation.
     */
    public PrivacyRatingRow(Context context, final InternalPrivacyRating rating, double safeThreshold, double dangerousThreshold)
    {
        super(context);
        this.rating = rating;
        this.context = context;
        this.dangerousThreshold = dangerousThreshold;
        this.safeThreshold = safeThreshold;

        final LayoutInflater layoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        layoutInflater.inflate(R.layout.privacy_control_listview_item, this);

        initialize();
    }

    /**
     * The safe check comes first, so green wins if the thresholds overlap. With safe 0.3 and
     * dangerous 0.7: 0.3 is green, 0.5 is orange and 0.7 is red.
     */
    private int getStatusResourceId(double rating) {
        if (rating <= safeThreshold) {
            return R.drawable.warning_green_white_bg;
        } else if (rating >= dangerousThreshold) {
            return R.drawable.warning_red_white_bg;
        } else {
            return R.drawable.warning_orange_white_bg;
        }
    }

    /**
     * Each getter looks the view up again on every call instead of caching it.
     */
    private ImageView getAppLogoImageView() {
        return this.findViewById(R.id.appLogo);
    }

    private ImageView getRatingIconImageView() {
        return this.findViewById(R.id.appRatingIcon);
    }

    private TextView getAppNameTextView() {
        return this.findViewById(R.id.appName);
    }

    private TextView getPathTextView() {
        return this.findViewById(R.id.textViewPath);
    }

    private TextView getPermissionsTextView() {
        return this.findViewById(R.id.textViewPermissions);
    }

    private ImageView getExpandIcon() {
        return this.findViewById(R.id.expandIcon);
    }

    private View getRowHeader() {
        return this.findViewById(R.id.itemHeader);
    }

    private View getRowInfoContainer() {
        return this.findViewById(R.id.infoContainer);
    }

    /**
     * May return null if the inflated layout lacks this id, so callers check the result before
     * use.
     */
    private Button getPermissionsButton() { return this.findViewById(R.id.permissionsButton); }

    private Button getUnistallButton() { return this.findViewById(R.id.uninstallButton); }

    private CheckBox getIgnoreCheckBox() {
        return this.findViewById(R.id.ignoreAppCheckbox);
    }

    /**
     * Builds a package: URI for the system uninstall screen. Nothing starts when there is no
     * current activity, and any exception is only logged.
     */
    private static void removePackage(String packageName) {
        try {
            final Uri packageURI = Uri.parse("package:" + packageName);
            final Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageURI);
            uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Activity a = TorrilixApplication.getCurrentActivity();
            if(a != null) a.startActivity(uninstallIntent);
        } catch (Exception e) {
            Log.e("removePackage failed", e);
        }
    }
    /**
     * Initializes all components
     */
    private void initialize() {
        //Set app name
        getAppNameTextView().setText(rating.getAppName());

        //Set rating icon:green, orange or red
        getRatingIconImageView().setImageResource(getStatusResourceId(rating.getRating()));

        //Set App icon
        try {
            // getApplicationIcon runs before Glide starts and throws NameNotFoundException for a
            // package that is no longer installed; if Glide's own load fails, its error request
            // shows the fallback mipmap.
            Glide.with(this.context)
                    .load(this.context.getPackageManager().getApplicationIcon(rating.getPackageName()))
                    .error(Glide.with(this.context).load(R.mipmap.icon_file_infection))
                    .into(getAppLogoImageView());
        } catch (OutOfMemoryError e) {
            // When loading the icon runs out of memory, the lighter fallback mipmap is shown
            // instead.
            Glide.with(this.context)
                    .load(R.mipmap.icon_file_infection)
                    .into(getAppLogoImageView());
        } catch (PackageManager.NameNotFoundException e) {
            // An uninstalled package gets the system default activity icon.
            getAppLogoImageView().setImageDrawable(this.context.getPackageManager().getDefaultActivityIcon());
        }

        //Set Ignore
        getRowHeader().setAlpha(rating.isIgnored() ? 0.35f : 1f);

        //Set Permissions
        getRowHeader().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the permissions text first; every later visibility in this handler is
                // derived from its new state.
                getPermissionsTextView().setVisibility(getPermissionsTextView().getVisibility() == View.GONE ? View.VISIBLE : View.GONE);

                getPathTextView().setVisibility(getPermissionsTextView().getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
                getRowInfoContainer().setVisibility(getPermissionsTextView().getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
                // The expand icon is hidden while the row is expanded and shown again when it
                // collapses.
                getExpandIcon().setVisibility(getPermissionsTextView().getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                if(getIgnoreCheckBox() != null) {
                    getIgnoreCheckBox().setVisibility(getPermissionsTextView().getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
                }
                // The permissions button is shown only on Android M and later, the same versions
                // for which its click listener is set below.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if(getPermissionsButton() != null) {
                        getPermissionsButton().setVisibility(getPermissionsTextView().getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
                    }
                }

                final Button uninstallButton = getUnistallButton();

                if(uninstallButton!=null) {
                    uninstallButton.setVisibility(
                            getPermissionsTextView().getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);

                    // A new listener is attached on every toggle and replaces the previous one.
                    uninstallButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            removePackage(rating.getPackageName());
                        }
                    });
                }

                try {
                    // The path label is set on every tap, even when the row collapses.
                    getPathTextView().setText(R.string.has_permissions);

                    // Permissions are looked up only when the row is expanded and the text is
                    // still empty, so later expands reuse the built text. An app with no
                    // permissions leaves it empty, and the lookup repeats on the next expand.
                    if (getPermissionsTextView().getVisibility() == View.VISIBLE
                            && (getPermissionsTextView().getText() == null || getPermissionsTextView().getText().equals(""))) {
                        if (rating.getPackageName() != null && !rating.getPackageName().isEmpty()) {
                            Map<String, Double> permissions = TorrilixAppPermissionRetriever.retrievePermissionRatings(context, rating.getPackageName());

                            StringBuilder sb = new StringBuilder();

                            for (Map.Entry<String, Double> permission : permissions.entrySet()) {
                                //backwards function for translating permissions using strings.xml
                                final int _id = context.getResources().getIdentifier(permission.getKey().toLowerCase(Locale.ROOT), "string", context.getPackageName());

                                // getIdentifier returns 0 when no string resource matches the
                                // lowercased name; the raw permission key is then shown instead.
                                if (_id != 0) {
                                    sb.append("- ");
                                    sb.append(context.getString(_id));
                                    sb.append("\n");
                                } else {
                                    sb.append("- ");
                                    sb.append(permission.getKey());
                                    sb.append("\n");
                                }
                            }

                            // Lines appear in the map's iteration order, each one prefixed with "-
                            // ".
                            getPermissionsTextView().setText(sb.toString());
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // Thrown when the package has gone since the row was built; the text stays
                    // empty, so a later expand tries again.
                    Log.e("Could not find package " + rating.getPackageName() + " (retrievePermissionRatings)");
                }
            }
        });


        //Set ignore checkBox listener
        getIgnoreCheckBox().setChecked(rating.isIgnored());
        // The listener is attached only after setChecked, so showing the stored state does not
        // write back to the database.
        getIgnoreCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Persists the flag and notifies ignore-list listeners synchronously before the
                // row is dimmed.
                PrivacyControlManager.ignorePrivacyRating(rating, isChecked);

                // Ignored rows are drawn at 35% opacity, the same value used when the row is first
                // built.
                getRowHeader().setAlpha(isChecked ? 0.35f : 1f);
                getPathTextView().setAlpha(isChecked ? 0.35f : 1f);
                getPermissionsTextView().setAlpha(isChecked ? 0.35f : 1f);
            }
        });

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(getPermissionsButton()!=null) {
                getPermissionsButton().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // open android settings page for specific app
                        final Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", rating.getPackageName(), null));
                        // Without a current activity the settings screen is not opened.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Activity a = TorrilixApplication.getCurrentActivity();
                        if(a != null) a.startActivity(i);
                    }
                });
            }
        }
    }
}
