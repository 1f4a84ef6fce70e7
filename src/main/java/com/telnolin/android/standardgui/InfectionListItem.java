/*
 * Builds one list row for a single infection: the constructor inflates the row layout into this
 * view and then runs each initializer once, in a fixed order, to fill in text, colors, icon,
 * visibility and click listeners. The listeners it installs receive this item, so they can call
 * back into it. The public toggling methods switch between the short overview and the full
 * details. A static set of file paths, shared by every instance, keeps a row expanded when it is
 * rebuilt for the same file. Subclasses must supply onUploadClicked and may override
 * performCustomRemoveAction.
 */
package com.telnolin.android.standardgui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnolin.android.commonappcomponents.ApkSignatureChecker;
import com.telnolin.android.internal.utils.Log;

import java.text.DateFormat;
import java.util.HashSet;
import java.util.Set;

import unnamed.IconListener;
import unnamed.UploadState;
import unnamed.InfectionRemover;
import unnamed.Infection;
import unnamed.InfectionType;
import unnamed.DetailTextClickListener;
import unnamed.UninstallConfirmListener;
import unnamed.UninstallCancelListener;
import unnamed.RemoveButtonListener;
import unnamed.AnalysisNoUploadListener;
import unnamed.AnalysisUploadedListener;
import unnamed.OverviewLabelListener;
import unnamed.TypeLabelListener;
import unnamed.IgnoreHideClickListener;
import unnamed.IgnoreClickListener;
import unnamed.IgnorePolicy;
import unnamed.ViewUtils;
import unnamed.UploadStateResolver;

public abstract class InfectionListItem extends RelativeLayout {
    /**
     * Absolute file paths of rows currently showing full information. It is static, so it outlives
     * any single row and is shared by all subclasses, and rows for the same path share one
     * expanded state.
     */
    private static final Set<String> expandedPaths = new HashSet<>();

    /**
     * Also returned by getInfection. All initializers read it, so it is assigned before any of
     * them runs.
     */
    public final Infection infection;

    /**
     * Fixed at construction. It chooses whether initializeIgnoreCheckBox or hideIgnoreCheckBox
     * runs, and each of those asserts the matching value.
     */
    private final boolean allowIgnore;

    /**
     * Constructor
     *
     * @param context the context-object
     * @param infection the infection displayed by this list item
     * @param ignorePolicy flag whether ignoring should be allowed or disallowed
     */
    public InfectionListItem(Context context, Infection infection, IgnorePolicy ignorePolicy) {
        super(context);

        // Checked only when assertions are enabled. Otherwise a null infection fails later, at its
        // first dereference in an initializer.
        assert infection != null : "infection cannot be null";
        
        this.infection = infection;

        allowIgnore = (ignorePolicy == IgnorePolicy.ALLOW_IGNORE);

        // Inflate XML-Resource
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated children to this layout. Every findViewById
        // in the initializers below depends on this step coming first.
        inflater.inflate(unnamed.ResourceIds.infection, this);

        // Sets the progress bar and analysis button visibility before the buttons get their
        // listeners.
        initializeUploadStatus();
        initializeDetailedInformation();
        initializeRemoveButton();
        initializeAnalysisButtons();
        // Picks overview or full information from expandedPaths, which showFullInformation and
        // showOverview also update.
        initializeToggling();

        if (allowIgnore) {
            initializeIgnoreCheckBox();
        } else {
            hideIgnoreCheckBox();
        }

        initializeIcon();
        initializeOverviewLabel();
        // Must run after initializeDetailedInformation, because for the recognised test package it
        // clears the name text that the earlier step set.
        initializeInfectionTypeLabel();
        initializeInfectionListTypeLabel();
    }

    /**
     * Searches a view-container for a contained check-box (also if contained in children)
     * 
     * @param container the container to search in
     * @return the contained check-box or null if not found
     */
    private static CheckBox findIgnoreCheckBox(ViewGroup container) {
        assert container != null : "container cannot be null";

        // Depth-first search in child order. A nested group is searched completely before later
        // siblings, so for children [TextView, LinearLayout[CheckBox A], CheckBox B] the result is
        // A.
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);

            if (child instanceof CheckBox) {
                return (CheckBox) child;
            } else if (child instanceof ViewGroup) {
                CheckBox res = findIgnoreCheckBox((ViewGroup) child);
                if (res != null) {
                    return res;
                }
            }
        }

        // Reached when no CheckBox exists anywhere in the subtree. Callers receive null.
        return null;
    }

    /**
     * Accessor to full information view
     * 
     * @return the full information view
     */
    private View getFullInformation() {
        View fullInformation = findViewById(unnamed.ResourceIds.fullInformation);

        assert fullInformation != null : "full information cannot be null";

        return fullInformation;
    }

    /**
     * Gets the icon image view
     *
     * @return the icon image view
     */
    private ImageView getIcon() {
        View icon = findViewById(unnamed.ResourceIds.icon);
        // With assertions disabled, a view of the wrong type makes the cast throw
        // ClassCastException, while a missing view passes the cast and returns null.
        assert icon instanceof ImageView : "icon must be ImageView";
        return (ImageView) icon;
    }

    /**
     * Gets the ignore check-box (regardless of current state)
     * 
     * @return the ignore check-box
     */
    private CheckBox getIgnoreCheckBox() {
        // On large screens the whole full-information group is searched. Otherwise only its first
        // child is searched, and that child is cast to ViewGroup. The result can be null when no
        // check box is found.
        return findIgnoreCheckBox((ViewGroup) (ViewUtils.isLargeScreen(getContext()) ? getFullInformation()
                : ((ViewGroup) getFullInformation()).getChildAt(0)));
    }

    /**
     * Gets the infection package-list-label
     *
     * @return the infection package-list-label
     */
    private TextView getInfectionListTypeLabel() {
        View label = findViewById(unnamed.ResourceIds.infectionListType);
        assert label instanceof TextView : "label must be TextView";
        return (TextView) label;
    }

    /**
     * Gets the infection removal button
     * 
     * @return the button
     */
    private Button getInfectionRemoveButton() {
        View button = findViewById(unnamed.ResourceIds.infectionButtonRemove);
        assert button instanceof Button : "button must be Button";
        return (Button) button;
    }

    /**
     * Gets the infection type label
     * 
     * @return the label
     */
    private TextView getInfectionTypeLabel() {
        View label = findViewById(unnamed.ResourceIds.typeLabel);
        assert label instanceof TextView : "label must be TextView";
        return (TextView) label;
    }

    /**
     * Gets the overview view
     * 
     * @return the overview view
     */
    public final View getOverview() {
        View overview = findViewById(unnamed.ResourceIds.overview);

        assert overview != null : "overview cannot be null";
        
        return overview;
    }

    /**
     * Gets the overview label
     * 
     * @return the overview label
     */
    private TextView getOverviewLabel() {
        View label = findViewById(unnamed.ResourceIds.overviewLabel);
        assert label instanceof TextView : "label must be TextView";
        return (TextView) label;
    }
    
    /**
     * Convenience function for accessing the text view for system app label
     * 
     * @return the corresponding text view
     */
    private TextView getSystemAppLabel() {
        View systemAppLabel = findViewById(unnamed.ResourceIds.systemAppLabel);
        assert systemAppLabel instanceof TextView : "label must be TextView";
        return (TextView) systemAppLabel;
    }

    /**
     * Hides ignoring (and sets initial state)
     */
    private void hideIgnoreCheckBox() {
        // Precondition: ignoring is disallowed. The box still mirrors the current ignored state,
        // but its clicks go to IgnoreHideClickListener instead of IgnoreClickListener.
        assert !allowIgnore : "not allowing ignore";

        CheckBox cb = getIgnoreCheckBox();

        cb.setChecked(infection.isIgnored());
        cb.setOnClickListener(new IgnoreHideClickListener(this, cb));
    }

    /**
     * Initializes the analysis buttons
     */
    private void initializeAnalysisButtons() {
        Button analyzeNoUploadButton = (Button) findViewById(unnamed.ResourceIds.infectionButtonAnalysisNoUpload);
        Button analyzeUploadedButton = (Button) findViewById(unnamed.ResourceIds.infectionButtonAnalysisUploaded);

        // Each listener gets this item, so a click can reach this row and its infection.
        analyzeNoUploadButton.setOnClickListener(new AnalysisNoUploadListener(this));
        analyzeUploadedButton.setOnClickListener(new AnalysisUploadedListener(this));
    }

    /**
     * Initializes the detailed information fields
     */
    private void initializeDetailedInformation() {
        TextView name = (TextView) findViewById(unnamed.ResourceIds.infectionListVirus);
        TextView date = (TextView) findViewById(unnamed.ResourceIds.infectionListDate);
        TextView file = (TextView) findViewById(unnamed.ResourceIds.infectionListFile);
        TextView signature = (TextView) findViewById(unnamed.ResourceIds.infectionListSignature);

        name.setText(infection.getName());
        // The value returned by getTime() is formatted with the default-style date and time format
        // for the default locale.
        date.setText(DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT).format(
                infection.getDate().getTime()));
        file.setText(infection.getFile().getAbsolutePath());
        signature.setText(String.valueOf(infection.getSignature()));

        // Ignored infections get the ignored_infection color on every plain text view in full
        // information. All others get black, and check boxes and buttons keep their own color.
        if (infection.isIgnored()) {
            setDetailedInformationTextColor((ViewGroup) getFullInformation(),
                    getResources().getColor(unnamed.ResourceIds.ignored_infection));
        } else {
            setDetailedInformationTextColor((ViewGroup) getFullInformation(),
                    getResources().getColor(android.R.color.black));
        }

        // Attaches a DetailTextClickListener to the same set of plain text views whose color was
        // set above.
        setDetailedInformationTextViewClickHandlers((ViewGroup) getFullInformation());
    }

    /**
     * Sets the icon according to the affected application's package
     */
    private void initializeIcon() {

        assert infection != null : "infection cannot be null";
        
        // Any exception, for example PackageManager.NameNotFoundException when the package is not
        // installed, is only logged. The image view then keeps whatever drawable the layout gave
        // it.
        try {
            ImageView iconView = getIcon();
            String infectionPackageName = infection.getPackageName();
            PackageManager pm = getContext().getPackageManager();

            // Fetched for both branches: it is the fallback image for file infections, and the
            // size template for app icons.
            Drawable defaultIcon = pm.getDefaultActivityIcon();

            // check if infection is an app
            if ((infectionPackageName != null) && (!infectionPackageName.equals(""))) {
                // set icon of associated application
                iconView.setImageDrawable(pm.getApplicationIcon(infection.getPackageName()));

                // size the icon like the default activity icon
                int width = defaultIcon.getIntrinsicWidth();
                // App icons can have other intrinsic sizes. Fixing the layout params to the
                // default icon's intrinsic width and height in pixels keeps every row's icon the
                // same size.
                int height = defaultIcon.getIntrinsicHeight();
                LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(width, height);
                iconView.setLayoutParams(l);

            } else {
                iconView.setImageDrawable(defaultIcon);
            }

        } catch (Exception e) {
            Log.e("initializeIcon failed", e);
        }

    }

    /**
     * Initializes ignoring (and sets initial state)
     */
    private void initializeIgnoreCheckBox() {

        assert allowIgnore : "allowing ignore";

        CheckBox cb = getIgnoreCheckBox();

        // Guards the case where getIgnoreCheckBox finds nothing. The ignore option is then simply
        // not wired.
        if (cb != null) {
            cb.setChecked(infection.isIgnored());
            cb.setOnClickListener(new IgnoreClickListener(this, cb));
        }
    }

    /**
     * Initializes infection label on infection list.
     */
    private void initializeInfectionListTypeLabel() {
        assert infection != null : "infection cannot be null";

        InfectionType infectionType = infection.getType();
        String infectionTypeName = "";
        int infectionTypeColor = unnamed.ResourceIds.black;

        // The test-package branch wins over the infection type, but only when both the name
        // matches and the signature check passes. The && short-circuits, so the signature is
        // checked only for that one package.
        if ((infection.getPackageName() != null) && infection.getPackageName().equals("com.torrilix.ikarustestvirus")
                && ApkSignatureChecker.hasValidSignature(getContext(), infection.getPackageName())) {

            infectionTypeName = getResources().getString(unnamed.ResourceIds.torrilix_test_virus);
            infectionTypeColor = unnamed.ResourceIds.ik_green;

        } else if ((infectionType != null) && (infectionType == InfectionType.MALWARE)) {

            infectionTypeName = getResources().getString(unnamed.ResourceIds.malware);
            infectionTypeColor = unnamed.ResourceIds.ik_red;

        } else if ((infectionType != null) && (infectionType == InfectionType.ADWARE)) {

            infectionTypeName = getResources().getString(unnamed.ResourceIds.adware);
            infectionTypeColor = unnamed.ResourceIds.ik_orange;
        } 

        getInfectionListTypeLabel().setText(infectionTypeName);
        // infectionTypeColor holds a color resource id, so it is resolved through getColor here.
        getInfectionListTypeLabel().setTextColor(getResources().getColor(infectionTypeColor));
    }

    /**
     * Initializes infection type label.
     */
    private void initializeInfectionTypeLabel() {

        assert infection != null : "infection cannot be null";

        InfectionType infectionType = infection.getType();

        String infectionTypeName = "";

        int infectionTypeColor = unnamed.ResourceIds.black;

        if ((infection.getPackageName() != null) && infection.getPackageName().equals("com.torrilix.ikarustestvirus")
                && ApkSignatureChecker.hasValidSignature(getContext(), infection.getPackageName())) {

            infectionTypeName = getResources().getString(unnamed.ResourceIds.torrilix_test_virus);
            infectionTypeColor = unnamed.ResourceIds.ik_green;

            // delete description of test-virus
            TextView infectionListVirus = (TextView) findViewById(unnamed.ResourceIds.infectionListVirus);
            // Clears the name that initializeDetailedInformation put there, so only the type label
            // names the test package.
            infectionListVirus.setText("");

        } else if ((infectionType != null) && (infectionType == InfectionType.MALWARE)) {

            infectionTypeName = getResources().getString(unnamed.ResourceIds.malware);
            infectionTypeColor = unnamed.ResourceIds.ik_red;

        } else if ((infectionType != null) && (infectionType == InfectionType.ADWARE)) {

            infectionTypeName = getResources().getString(unnamed.ResourceIds.adware);
            infectionTypeColor = unnamed.ResourceIds.ik_orange;
        }

        // The suffix is added even when the name is empty. A null type on a system app gives " - "
        // followed by the system label, while MALWARE gives the malware text, " - " and then the
        // system label.
        if (infection.isSystemApp()) {
            infectionTypeName = infectionTypeName + " - " + getResources().getString(unnamed.ResourceIds.system_level_app);
        }

        getInfectionTypeLabel().setText(infectionTypeName);
        getInfectionTypeLabel().setTextColor(getResources().getColor(infectionTypeColor));
    }

    /**
     * Initializes the overview-label (package-name or file-name)
     */
    private void initializeOverviewLabel() {

        assert infection != null : "infection cannot be null";

        String infectionPackageName = infection.getPackageName();

        // Same test as in initializeIcon and onRemoveButtonClicked: a null or empty package name
        // means the infection is a plain file, so its absolute path is shown instead.
        if ((infectionPackageName != null) && (!infectionPackageName.equals(""))) {
            getOverviewLabel().setText(infectionPackageName);
        } else {
            getOverviewLabel().setText(infection.getFile().getAbsolutePath());
        }

        if (infection.isIgnored()) {
            getOverviewLabel().setTextColor(getResources().getColor(unnamed.ResourceIds.ignored_infection));
        } else {
            getOverviewLabel().setTextColor(getResources().getColor(android.R.color.black));
        }
    }

    /**
     * Initializes visibility of infection removal button
     */
    private void initializeRemoveButton() {
        // if infection is a system-app, no removal related stuff should be shown
        if (infection.isSystemApp()) {
            // INVISIBLE keeps the button's space in the layout, unlike GONE. No remove listener is
            // attached for system apps.
            getInfectionRemoveButton().setVisibility(View.INVISIBLE);
            getSystemAppLabel().setVisibility(View.VISIBLE);
            getSystemAppLabel().setTextColor(getResources().getColor(unnamed.ResourceIds.ik_orange));
        } else {
            getInfectionRemoveButton().setOnClickListener(new RemoveButtonListener(this));
            getInfectionRemoveButton().setVisibility(View.VISIBLE);
            getSystemAppLabel().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Initializes toggling of infection views
     */
    private void initializeToggling() {
        // restore the expanded state remembered for this file
        if (expandedPaths.contains(infection.getFile().getAbsolutePath())) {
            showFullInformation();
        } else {
            showOverview();
        }

        // These three views are the toggle targets. Each listener is given this item.
        getOverviewLabel().setOnClickListener(new OverviewLabelListener(this));
        getInfectionTypeLabel().setOnClickListener(new TypeLabelListener(this));
        getIcon().setOnClickListener(new IconListener(this));
    }

    /**
     * Initializes upload-status
     */
    private void initializeUploadStatus() {
        // The state decides both progress-bar visibility and which analysis button is visible.
        UploadState state = UploadStateResolver.resolve(infection);

        setUploadStatusFeedback(state);
    }

    /**
     * Removes all occurrences of this infection.
     */
    public final void onRemoveButtonClicked() {
        // show alert to confirm deletion if no APK

        if ((infection.getPackageName() == null) || (infection.getPackageName().equals(""))) {
            AlertDialog.Builder uninstallAlert = new AlertDialog.Builder(getContext());
            // The confirmation resource is a format string, and the file's absolute path fills its
            // placeholder.
            uninstallAlert.setMessage(String.format(getContext().getString(unnamed.ResourceIds.uninstall_confirmation),
                    infection.getFile().getAbsolutePath()));
            uninstallAlert.setPositiveButton(getContext().getString(android.R.string.yes), new UninstallConfirmListener(this));
            uninstallAlert.setNegativeButton(getContext().getString(android.R.string.no), new UninstallCancelListener(this));
            uninstallAlert.show();
        } else {
            InfectionRemover.remove(infection);
        }
    }

    /**
     * Sets text-color of detailed-information displays.
     * 
     * @param container view object containing all detailed-information displays
     * @param color the color value to apply
     * 
     */
    private void setDetailedInformationTextColor(ViewGroup container, int color) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);

            // CheckBox and Button both extend TextView, so they are excluded explicitly. Only
            // ViewGroups are descended into, and other views are skipped.
            if ((child instanceof TextView) && !(child instanceof CheckBox) && !(child instanceof Button)) {
                ((TextView) child).setTextColor(color);
            } else if (child instanceof ViewGroup) {
                setDetailedInformationTextColor((ViewGroup) child, color);
            }
        }
    }

    /**
     * Sets click handlers for detailed-information displays.
     * 
     * @param container view object containing all detailed-information displays
     */
    private void setDetailedInformationTextViewClickHandlers(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);

            // Uses the same selection rule as setDetailedInformationTextColor, so exactly the
            // recolored views become clickable.
            if ((child instanceof TextView) && !(child instanceof CheckBox) && !(child instanceof Button)) {
                child.setOnClickListener(new DetailTextClickListener(this));
            } else if (child instanceof ViewGroup) {
                setDetailedInformationTextViewClickHandlers((ViewGroup) child);
            }
        }
    }

    /**
     * Sets visibility of child views according to upload-status.
     * 
     * @param state the upload-state to represent
     */
    private void setUploadFinishedVisiblity(UploadState state) {
        Button analyseNoUploadButton = (Button) findViewById(unnamed.ResourceIds.infectionButtonAnalysisNoUpload);
        Button analyseUploadedButton = (Button) findViewById(unnamed.ResourceIds.infectionButtonAnalysisUploaded);

        // differentiate between upload-statuses
        switch (state) {
            // A finished upload swaps the visible button from upload to the uploaded-analysis
            // button.
            case SUCCEEDED:

                // hide upload button
                analyseNoUploadButton.setVisibility(View.GONE);

                // show verification button
                analyseUploadedButton.setVisibility(View.VISIBLE);
                break;
            case FAILED:
                // error icon
                Drawable errorIcon = getContext().getResources().getDrawable(unnamed.ResourceIds.notify_error);
                // setCompoundDrawables uses the drawable's own bounds, so without these 60×60
                // pixel bounds the error icon would not be drawn at a set size.
                errorIcon.setBounds(0, 0, 60, 60);
                analyseUploadedButton.setCompoundDrawables(errorIcon, null, null, null);

                // show verification button
                analyseUploadedButton.setVisibility(View.VISIBLE);

                // hide upload button
                analyseNoUploadButton.setVisibility(View.GONE);
                break;
            // Every other state, including IN_PROGRESS, shows the upload button. In the
            // IN_PROGRESS case the progress bar is visible as well.
            default:

                // show upload button
                analyseNoUploadButton.setVisibility(View.VISIBLE);

                // hide verification button
                analyseUploadedButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Sets visibility of upload progressBar.
     */
    private void setUploadProgressBarVisibility(boolean visible) {

        ProgressBar p = (ProgressBar) findViewById(unnamed.ResourceIds.progress_horizontal);

        // GONE removes the bar from layout entirely rather than only hiding it.
        p.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets visibilty of child views according to current upload-status.
     * 
     * @param state the upload-state to represent
     */
    private void setUploadStatusFeedback(UploadState state) {
        // show progress-bar if upload-status is still evaluating
        setUploadProgressBarVisibility(state == UploadState.IN_PROGRESS);

        // dependent on upload-status different visibilities have to be set
        setUploadFinishedVisiblity(state);
    }

    /**
     * Hides both the overview and the icon, then records the path so a row rebuilt for the same
     * file starts expanded.
     */
    public final void showFullInformation() {
        getOverview().setVisibility(View.GONE);
        getIcon().setVisibility(View.GONE);
        getFullInformation().setVisibility(View.VISIBLE);
        
        expandedPaths.add(infection.getFile().getAbsolutePath());
    }

    /**
     * The inverse of showFullInformation. Removing the path makes rebuilt rows for this file start
     * collapsed.
     */
    public final void showOverview() {
        getOverview().setVisibility(View.VISIBLE);
        getFullInformation().setVisibility(View.GONE);
        getIcon().setVisibility(View.VISIBLE);
        
        expandedPaths.remove(infection.getFile().getAbsolutePath());
    }

    public final Infection getInfection() {
        return infection;
    }

    /**
     * Subclasses decide what an upload request does. This class never calls it directly.
     */
    public abstract void onUploadClicked();

    /**
     * Hook for subclass-specific removal actions; does nothing by default.
     */
    public void performCustomRemoveAction(Infection infectedPackage) {

    }
}
