/*
 * Shows the apps tab: apps rated at or above the safe threshold, drawn as rows with the highest
 * rating first, plus buttons to ignore every app or clear all ignores and a pull-to-refresh.
 * onResume starts a rating update, loads both thresholds, wires the buttons and refresh, then
 * registers with TorrilixPrivacyControlUpdater and PrivacyControlManager; onPause unregisters
 * both. A refresh runs in this order: update started (hide the list, show the spinner), update
 * completed (ask PrivacyControlManager to reload ratings), list updated (rebuild the rows and
 * restore the list and buttons). Callback work is posted through the handler.
 */
package com.telnolin.android.endconsumerappcomponents.privacycontrol.apps;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.privacycontrol.TorrilixPrivacyControlUpdater;
import com.telnolin.android.privacycontrol.TorrilixPrivacyControlUpdaterListener;
import com.telnolin.android.privacycontrol.TorrilixPrivacyRatingThresholds;
import com.telnolin.android.privacycontrol.PrivacyControlUpdateEvent;
import com.telnolin.android.privacycontrol.PrivacyControlUpdateResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class PrivacyControlAppsFragment extends Fragment implements TorrilixPrivacyControlUpdaterListener, PrivacyControlListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Handler() with no arguments binds to the looper of the thread that creates the fragment.
     * Runnables posted here run on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Overwritten in onResume from TorrilixPrivacyRatingThresholds before listeners can trigger a
     * list or button update.
     */
    private double threshold_high = 1.0d;
    private double threshold_low = 0.0d;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.privacy_control_apps_tab, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        TorrilixPrivacyControlUpdater.start(getActivity(),  TorrilixApplication.getUpdateServerProductIdentifier(), this.handler);
        // The dangerous threshold is only passed to each row. The safe threshold is the floor for
        // the apps listed and counted, so with a safe threshold of 0.3 an app rated 0.2 is neither
        // shown nor counted.
        this.threshold_high = TorrilixPrivacyRatingThresholds.getDangerous(getActivity());
        this.threshold_low = TorrilixPrivacyRatingThresholds.getSafe(getActivity());

        getAddAllToWhitelistButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is rebuilt right away so the rows reflect the new ignore state without
                // waiting for a callback.
                PrivacyControlManager.ignoreAllAppsForRating(true);
                updateRatingsList();
            }
        });

        getClearWhitelistButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrivacyControlManager.ignoreAllAppsForRating(false);
                updateRatingsList();
            }
        });

        final SwipeRefreshLayout swipeRefreshLayout = getSwipeRefreshLayout();
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.offwhite);

        // Registration happens after the thresholds and views are set up, because callbacks read
        // both.
        registerListeners();

        if (getContext() != null) {
            FirebaseAnalytics.getInstance( getContext()).logEvent("PrivacyControl_screen_init", null);
        }

    }

    private void registerListeners() {
        TorrilixPrivacyControlUpdater.registerListener(this);
        PrivacyControlManager.registerListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        TorrilixPrivacyControlUpdater.unregisterListener(this);
        PrivacyControlManager.unregisterListener(this);
    }

    private SwipeRefreshLayout getSwipeRefreshLayout() {
        // These view getters need getView() to be non-null. They work only between onCreateView
        // and the destruction of the view.
        return (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container_apps);
    }

    private LinearLayout getListView() {
        return (LinearLayout) getView().findViewById(R.id.appsList);
    }

    private Button getClearWhitelistButton() {
        return (Button) getView().findViewById(R.id.clearWhitelist);
    }

    private Button getAddAllToWhitelistButton() {
        return (Button) getView().findViewById(R.id.addAllToWhitelist);
    }

    private TextView getNoItemsAvailableTextView() {
        return (TextView) getView().findViewById(R.id.noItemsAvailableTextView);
    }

    private void showNoItemsAvailableTextView(boolean show) {
        getNoItemsAvailableTextView().setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showClearWhitelistButton(boolean show) {
        getClearWhitelistButton().setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showAddAllToWhitelistButton(boolean show) {
        getAddAllToWhitelistButton().setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showListView(boolean show) {
        // Skipped while the fragment is being removed.
        if (!this.isRemoving())
            getListView().setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void updateRatingsList() {
        // A posted update can run after the view is gone. In that case nothing is rebuilt.
        if (getView() != null) {
            getListView().removeAllViews();
            // Ratings come back as a map, and its values are copied into a list so they can be
            // sorted.
            final Collection<InternalPrivacyRating> appRatings = PrivacyControlManager.getPrivacyRatings(threshold_low).values();
            List<InternalPrivacyRating> appRatingList = new ArrayList<>(appRatings);
            // This reverses compareTo: a rating of 0.9 comes before 0.5, and two apps at 0.5 show
            // "Beta" before "Alpha".
            Collections.sort(appRatingList, Collections.reverseOrder());
            for (final InternalPrivacyRating rating : appRatingList) {
                getListView().addView(new PrivacyRatingRow(getContext(), rating, threshold_low, threshold_high));
            }

            // Shows the list, stops the spinner and recomputes the buttons from the current
            // counts.
            updateUiElements(false); // hide progress bar

            if (appRatingList.size() == 0){
                showNoItemsAvailableTextView(true);
            }
            else{
                showNoItemsAvailableTextView(false);
            }
        }
    }

    @Override
    public void onPrivacyControlUpdateCompleted(PrivacyControlUpdateResult result, PrivacyControlUpdateEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Reloads ratings into PrivacyControlManager. That should lead to
                // onPrivacyControlListUpdated, which redraws the list.
                PrivacyControlManager.updateRatings(getActivity());
            }
        });
    }

    @Override
    public void onPrivacyControlUpdateStarted(PrivacyControlUpdateEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked inside the runnable because the view may be destroyed between posting
                // and running.
                if (getView() != null)
                    updateUiElements(true);
            }
        });
    }

    @Override
    public void onPrivacyControlUpdateProgress(PrivacyControlUpdateEvent event) {

    }

    @Override
    public void onPrivacyControlListUpdated() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateRatingsList();
            }
        });
    }

    /**
     * When true, this hides the list and buttons and shows the refresh spinner. When false, it
     * does the reverse and the buttons are recomputed.
     */
    private void updateUiElements(boolean update_started) {
        showListView(!update_started);
        getSwipeRefreshLayout().setRefreshing(update_started);
        updateButtonElements(!update_started);
    }

    private void updateButtonElements(boolean show){
        if (show) {
            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getAddAllToWhitelistButton().getLayoutParams();

            // Two counts over ratings from threshold_low to 1.0 pick one of four layouts: every
            // app, and only those not ignored. With 0 apps, neither button shows. If the counts
            // are equal, nothing is ignored, so only add-all shows. If 0 are not ignored, only
            // clear shows. Otherwise both show: for example, 5 apps with 2 not ignored.
            if (PrivacyControlManager.getAllAppCountInRatingRange(threshold_low, 1.0d) == 0){
                showClearWhitelistButton(false);
                showAddAllToWhitelistButton(false);
            }
            else if (PrivacyControlManager.getAllAppCountInRatingRange(threshold_low, 1.0d) == PrivacyControlManager.getAppCountInRatingRange(threshold_low, 1.0d)){
                params.setMargins(params.leftMargin, params.topMargin, 0, params.bottomMargin);
                showClearWhitelistButton(false);
                showAddAllToWhitelistButton(true);
            }
            else if (PrivacyControlManager.getAppCountInRatingRange(threshold_low, 1.0d) == 0){
                showClearWhitelistButton(true);
                showAddAllToWhitelistButton(false);
            }
            else{
                // The 10 on the right separates add-all from the clear button beside it. In the
                // single-button case above it is reset to 0.
                params.setMargins(params.leftMargin, params.topMargin, 10, params.bottomMargin);
                showClearWhitelistButton(true);
                showAddAllToWhitelistButton(true);
            }
        }
        else{
            showAddAllToWhitelistButton(false);
            showClearWhitelistButton(false);
        }
    }

    @Override
    public void onPrivacyControlIgnoreListChanged() {
        // A change to the ignore list only recomputes the buttons. The rows are rebuilt only by
        // the click handlers or by a list update.
        updateButtonElements(true);
    }

    @Override
    public void onRefresh() {
        // Posts the restart to a new Handler on the current thread's looper, and still passes the
        // fragment's own handler to the updater.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                TorrilixPrivacyControlUpdater.start(getActivity(), TorrilixApplication.getUpdateServerProductIdentifier(), handler);
            }
        });
    }
}
