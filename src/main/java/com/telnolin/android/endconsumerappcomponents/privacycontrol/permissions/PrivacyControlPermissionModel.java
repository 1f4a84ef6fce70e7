package com.telnolin.android.endconsumerappcomponents.privacycontrol.permissions;

import java.util.List;

/**
 * This class defines each row data for Listview each row contains Text and Image
 */
class PrivacyControlPermissionModel {

    /************ Declare Variables *********/
    private final String permission;
    private final int resourceId;
    private final List<String> apps;

    /**
     * The apps list is stored as given. The fragment appends package names to it through getApps.
     */
    public PrivacyControlPermissionModel(String permission, int resourceId, List<String> apps) {
        this.permission = permission;
        this.resourceId = resourceId;
        this.apps = apps;
    }

    public String getPermission() {
        return permission;
    }

    public int getResourceId() {
        return resourceId;
    }

    public List<String> getApps() {
        return apps;
    }

}
