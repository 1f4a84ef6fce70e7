/*
 * Collects e-mail addresses for the device's accounts, with two static test flags that replace
 * real accounts with generated ones. The no-argument getter filters AccountManager account names
 * through isValidEmailFormat, and mailAccountsRegisteredOnDevice builds on it. The Activity
 * overload instead launches the system account picker, whose result reaches the activity later.
 * The flags are plain static fields shared by every caller until disableAllTestModes resets both.
 */
package com.telnolin.android.commonappcomponents;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.util.Patterns;

import com.telnolin.android.internal.utils.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class EmailUtilities
{
    private static boolean testMode = false;
    /**
     * This flag is only read while testMode is true; when set, test mode yields an empty set.
     */
    private static boolean noAccountsPresent = false;

    public static void enableTestModeWithAccount(boolean testConfig)
    {
        // Only testMode is set here. The generated accounts appear only if noAccountsPresent is
        // still false.
        testMode = testConfig;
    }

    public static void enableTestModeWithoutAccounts(boolean testConfig)
    {
        // This has no effect unless testMode is also true, so simulating a device without accounts
        // needs both setters.
        noAccountsPresent = testConfig;
    }

    public static void disableAllTestModes()
    {
        testMode = false;
        noAccountsPresent = false;
    }

    /**
     * @return all emails linked to an account
     */
    public static Set<String> getEmailsForAllAccounts()
    {
        Set<String> emailAddresses = new HashSet<>();
        Account[] accounts;

        if (!testMode)
        {
            AccountManager accountManager = AccountManager.get(TorrilixApplication.getContext());
            accounts = accountManager.getAccounts();

            for (Account account : accounts)
            {
                // Names that are not e-mail addresses are logged and skipped, so the set can be
                // empty even when accounts exist.
                if (isValidEmailFormat(account.name))
                {
                    emailAddresses.add(account.name);
                }
                else
                {
                    Log.w(account.name + " not added to the email-list");
                }
            }
        }
        else
        {
            // Generate random test-accounts during tests
            if (!noAccountsPresent)
            {
                emailAddresses
                        .add("android.test.random." + Math.abs(UUID.randomUUID().toString().hashCode()) + "@vendor.example");
                emailAddresses.add(
                        "android.test.random." + Math.abs(UUID.randomUUID().toString().hashCode() / 2) + "@vendor.example");
                emailAddresses.add(
                        "android.test.random." + Math.abs(UUID.randomUUID().toString().hashCode() / 3) + "@vendor.example");
            }
        }

        return emailAddresses;
    }

    /**
     * Starts the account chooser (request code 10) outside of test mode.
     * @return the generated test emails in test mode, an empty set otherwise
     */
    public static Set<String> getEmailsForAllAccounts(Activity activity)
    {
        Set<String> emailAddresses = new HashSet<>();

        if (!testMode)
        {

            // With no preselected or allowed accounts and alwaysPromptForAccount set to true, the
            // picker always opens and lists accounts of the three given types.
            Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google",
                    "com.google.android.legacyimap", "com.google.android.gm.pop3"}, true, null, null, null, null);
            // The choice arrives later in the activity's onActivityResult under request code 10,
            // which is why this path returns an empty set.
            activity.startActivityForResult(intent, 10);

        }
        else
        {
            // Generate random test-accounts during tests
            if (!noAccountsPresent)
            {
                emailAddresses
                        .add("android.test.random." + Math.abs(UUID.randomUUID().toString().hashCode()) + "@vendor.example");
                emailAddresses.add(
                        "android.test.random." + Math.abs(UUID.randomUUID().toString().hashCode() / 2) + "@vendor.example");
                emailAddresses.add(
                        "android.test.random." + Math.abs(UUID.randomUUID().toString().hashCode() / 3) + "@vendor.example");
            }
        }

        return emailAddresses;

    }

    public static boolean isValidEmailFormat(String email)
    {
        // The whole string must match Android's built-in address pattern, and a null email makes
        // matcher throw.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * @return true, if any E-mail accounts are registered on the device, false otherwise
     */
    public static boolean mailAccountsRegisteredOnDevice()
    {
        // This goes through the no-argument getter, so in test mode the answer follows the flags.
        // For example, it is true with testMode set and noAccountsPresent false.
        return !getEmailsForAllAccounts().isEmpty();
    }

}
