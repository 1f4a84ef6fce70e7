/*
 * Scans installed apps for a fixed set of sensitive permissions and shows, per permission, the
 * non-system apps that were granted it. A static map from manifest permission string to model is
 * reset by preparePermissionsHashmap and filled by CompileListTask on a background thread. Every
 * access to that map locks the map itself. When a scan finishes, updateList copies the models that
 * have at least one app into the list the adapter reads and refreshes the view. A scan starts on
 * every resume and on every swipe-to-refresh, and each scan replaces the previous results.
 */
package com.telnolin.android.endconsumerappcomponents.privacycontrol.permissions;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.endconsumerappcomponents.privacycontrol.apps.PrivacyControlManager;
import com.telnolin.android.internal.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment that displays the permission usage evaluation details.
 */
public final class PrivacyControlPermissionsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Shared across all instances of the fragment and read from both the main and background
     * threads, so every access synchronizes on this map.
     */
    private static final HashMap<String, PrivacyControlPermissionModel> permissions = new HashMap<>();

    /**
     * The adapter reads this same list object, so it is only changed inside updateList's posted
     * runnable.
     */
    private ArrayList<PrivacyControlPermissionModel> customListViewValuesArr = new ArrayList<PrivacyControlPermissionModel>();
    private PrivacyControlPermissionAdapter adapter;
    private ListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.privacy_control_permissions_tab, container, false);
        // Fills the map with empty app lists so the keys exist before the first scan copies them.
        synchronized (permissions) {
            preparePermissionsHashmap();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container_permission);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.offwhite);
        list = (ListView) getView().findViewById(R.id.list);
        // A new adapter on each resume wraps the same backing list, so results from an earlier
        // scan stay visible until the new scan finishes.
        adapter = new PrivacyControlPermissionAdapter(getContext(), customListViewValuesArr);
        list.setAdapter(adapter);

        // show loading animation
        refreshLayout.setRefreshing(true);
        // get list
        CompileListTask task = new CompileListTask();
        task.execute();

    }


    private SwipeRefreshLayout getSwipeRefreshLayout() {
        return (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container_permission);
    }

    /**
     * Replaces every entry with a fresh model holding an empty app list, which discards earlier
     * scan results. The six keys here are the only permissions the scan checks, and getString
     * needs the fragment to be attached.
     */
    private void preparePermissionsHashmap() {
        permissions.put("android.permission.CAMERA", new PrivacyControlPermissionModel(getString(R.string.camera), R.drawable.ic_camera_alt_black_24dp, new ArrayList<String>()));
        permissions.put("android.permission.READ_CONTACTS", new PrivacyControlPermissionModel(getString(R.string.read_contacts), R.drawable.ic_perm_contact_calendar_black_24dp, new ArrayList<String>()));
        permissions.put("android.permission.READ_EXTERNAL_STORAGE", new PrivacyControlPermissionModel(getString(R.string.read_external_storage), R.drawable.ic_perm_media_black_24dp, new ArrayList<String>()));
        permissions.put("android.permission.READ_SMS", new PrivacyControlPermissionModel(getString(R.string.read_sms), R.drawable.ic_question_answer_black_24dp, new ArrayList<String>()));
        permissions.put("android.permission.ACCESS_FINE_LOCATION", new PrivacyControlPermissionModel(getString(R.string.access_fine_location), R.drawable.ic_place_black_24dp, new ArrayList<String>()));
        permissions.put("android.permission.GET_ACCOUNTS", new PrivacyControlPermissionModel(getString(R.string.get_accounts), R.drawable.ic_account_circle_black_24dp, new ArrayList<String>()));
    }

    @Override
    public void onRefresh() {
        // Posting defers the start of the scan to the next turn of the handler's looper instead of
        // running it inside the refresh callback.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                SwipeRefreshLayout refreshLayout = getSwipeRefreshLayout();
                // show loading animation
                refreshLayout.setRefreshing(true);
                // get list
                CompileListTask task = new CompileListTask();
                task.execute();
            }
        });
    }

    /**
     * The lock only covers posting the runnable; the copy itself runs later on the handler's
     * thread.
     */
    private synchronized void updateList() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                customListViewValuesArr.clear();
                synchronized (permissions) {
                    // Rows follow the HashMap's iteration order, which is not fixed. Permissions
                    // with no apps are dropped, and if all of them are dropped the adapter shows
                    // its single blank row.
                    for (String i : permissions.keySet()) {
                        if (!permissions.get(i).getApps().isEmpty()) {
                            customListViewValuesArr.add(permissions.get(i));
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private class CompileListTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // A detached fragment has no context, so in that case the scan is skipped and the
                // map is left as it was.
                if (isAdded()) {
                    PackageManager pm = getContext().getPackageManager();
                    List<PackageInfo> packages;
                    packages = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);
                    List<String> keys;
                    synchronized (permissions) {
                        // Copying the keys lets the long package loop run without holding the
                        // lock.
                        keys = new ArrayList<String>(permissions.keySet());
                    }
                    // Collects results locally, so the shared map is untouched until the scan is
                    // complete.
                    HashMap<String, List<String>> found = new HashMap<String, List<String>>();
                    for (PackageInfo packageInfo : packages) {
                        try {
                            ApplicationInfo ai;
                            // The check below drops packages flagged as system apps and packages
                            // that request no permissions.
                            ai = pm.getApplicationInfo(packageInfo.packageName, PackageManager.GET_META_DATA);
                            // Flagcheck to filter system apps
                            if (ai != null && (ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != ApplicationInfo.FLAG_SYSTEM && (ai.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM && packageInfo.requestedPermissions != null) {
                                List<String> requestedPermissions = Arrays.asList(packageInfo.requestedPermissions);

                                for (String permission : keys) {
                                    // A package counts only if it requests the permission, was
                                    // granted it and is not on the whitelist. For example, an app
                                    // requesting CAMERA and READ_SMS with only CAMERA granted is
                                    // listed under CAMERA alone.
                                    if (requestedPermissions.contains(permission) && pm.checkPermission(permission, packageInfo.packageName) == PackageManager.PERMISSION_GRANTED && !PrivacyControlManager.getWHITELIST().contains(packageInfo.packageName)) {
                                        List<String> apps = found.get(permission);
                                        if (apps == null) {
                                            apps = new ArrayList<String>();
                                            found.put(permission, apps);
                                        }
                                        apps.add(packageInfo.packageName);
                                    }
                                }

                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            // A package removed during the scan is skipped and the scan goes on.
                            Log.e("Could not be found (" + e.getMessage() + ")");
                        }
                    }
                    synchronized (permissions) {
                        // Resets the map before merging so apps from the previous scan are not
                        // counted twice. The keys of found come from the same six keys, so get
                        // never returns null below. If the fragment has detached by now, getString
                        // throws and the catch below ends the scan.
                        preparePermissionsHashmap();
                        for (String permission : found.keySet()) {
                            for (String app : found.get(permission)) {
                                permissions.get(permission).getApps().add(app);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any other exception ends the scan early.
                Log.e("Error in" + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // The fragment may have lost its view while the scan ran, and then nothing is updated.
            if (getView() != null) {
                SwipeRefreshLayout refreshLayout = getSwipeRefreshLayout();
                if (refreshLayout != null) {
                    // updateList posts its work, so the list is refreshed just after the spinner
                    // is stopped.
                    updateList();
                    refreshLayout.setRefreshing(false);
                }
            }
        }
    }
}
