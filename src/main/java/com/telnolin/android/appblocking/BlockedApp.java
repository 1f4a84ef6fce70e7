/*
 * Mutable in-memory view of one app's lock row; the setters change only this object and not the
 * stored row.
 */
package com.telnolin.android.appblocking;

public class BlockedApp {

    private String appName;
    private String appPackageName;
    private boolean isSystem;
    private boolean shouldBeLocked;
    private boolean unlockedByUser;

    /**
     * These defaults match a freshly initialized row: not to be locked, and unlocked by the user.
     */
    public BlockedApp(String appPackageName, String appName, boolean isSystem) {
        this.appPackageName = appPackageName;
        this.appName = appName;
        this.isSystem = isSystem;
        this.unlockedByUser = true;
        this.shouldBeLocked = false;
    }

    /**
     * AppLockDatabaseClient passes IS_LOCKED as shouldBeLocked and LOCKED_TILL_SCREEN_OFF as
     * unlockedByUser, each true when the stored value is above 0. This constructor delegates to
     * the three-argument one first and then overwrites its defaults.
     */
    public BlockedApp(String appPackageName, String appName, boolean isSystem, boolean shouldBeLocked, boolean unlockedByUser) {
        this(appPackageName, appName, isSystem);
        this.shouldBeLocked = shouldBeLocked;
        this.unlockedByUser = unlockedByUser;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public boolean isUnlockedByUser() {
        return unlockedByUser;
    }

    public void setUnlockedByUser(boolean unlockedByUser) {
        this.unlockedByUser = unlockedByUser;
    }

    public boolean isSystem() {
        return isSystem;
    }

    public void setSystem(boolean system) {
        isSystem = system;
    }

    public boolean isShouldBeLocked() {
        return shouldBeLocked;
    }

    public void setShouldBeLocked(boolean shouldBeLocked) {
        this.shouldBeLocked = shouldBeLocked;
    }
}
