/*
 * Collects the name of every permission that the package manager lists under some permission
 * group, and caches that set for the life of the process. get builds the set once through doGet
 * under the class lock, then returns the same set object on every later call. A group whose query
 * throws is logged and skipped.
 */
package com.telnolin.android.internal.privacycontrol;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;

import com.telnolin.android.internal.utils.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class AllSystemPermissions {

    private static Set<String> permissions;

    private AllSystemPermissions() {
    }

    private static Set<String> doGet(Context context) {
        Set<String> permissions = new HashSet<>();

        PackageManager manager = context.getPackageManager();
        for (PermissionGroupInfo pgi : manager.getAllPermissionGroups(0)) {
            try {
                List<PermissionInfo> pi = manager.queryPermissionsByGroup(pgi.name, 0);
                for (PermissionInfo pi2 : pi) {
                    permissions.add(String.valueOf(pi2.name));
                }
            } catch (Exception e) {
                Log.e("Could not retrieve system permissions", e);
            }
        }

        return permissions;
    }

    static synchronized Set<String> get(Context context) {
        // Only null triggers a rebuild, so a set left partial by failed groups stays cached too.
        if (permissions == null) {
            permissions = doGet(context);
        }

        return permissions;
    }
}
