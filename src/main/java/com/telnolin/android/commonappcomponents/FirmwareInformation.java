/*
 * Builds a diagnostic report on the device firmware. It combines the kernel version from
 * /proc/version, selected getprop lines, the SDK level, the OS version name and whether an su
 * binary exists. Both shell-backed helpers start a process and read its output as UTF-8 lines.
 * They then destroy the process and close the reader in finally. An IOException in either helper
 * is rethrown as a RuntimeException, so the report method can throw.
 */
package com.telnolin.android.commonappcomponents;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

@SuppressWarnings({"PublicMethodNotExposedInInterface", "HardCodedStringLiteral"})
public final class FirmwareInformation
{
    private FirmwareInformation()
    {

    }

    public static String getFirmwareInformationString()
    {
        return "ROM VERSION: " + getFirmwareString() + "\n" + "ROM INFO: " + getPropertiesString() + "\n"
                + "ANDROID VERSION (SDK INT): " + Build.VERSION.SDK_INT + "\n" + "ANDROID VERSION: "
                + OsVersionName.get() + "\n" + "IS ROOTED: " + isDeviceRooted() + "\n";
    }

    public static boolean isDeviceRooted()
    {
        // Root is inferred only from a file named su in one of these directories. Each path ends
        // with "/", so path plus "su" gives, for example, /system/xbin/su.
        String[] paths =
                {"/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/",
                        "/system/bin/failsafe/", "/data/local/"};
        for (String path : paths)
        {
            if (new File(path + "su").exists())
            {
                return true;
            }
        }
        return false;
    }

    public static boolean isSupportedArm64()
    {
        // The result is true when any reported 64-bit ABI equals arm64-v8a, ignoring case. An
        // empty list returns false.
        if (Build.SUPPORTED_64_BIT_ABIS.length > 0)
        {
            for (String abi : Build.SUPPORTED_64_BIT_ABIS)
            {
                if (abi.equalsIgnoreCase("arm64-v8a"))
                {
                    return true;
                }
            }
        }
        return false;
    }

    // getprop|grep model\\|version.sdk\\|manufacturer\\|hardware\\|platform\\|revision\\|serialno\\|product.name\\|brand
    private static String getPropertiesString()
    {
        BufferedReader br = null;
        Process p = null;
        try
        {
            // The whole command line, pipe included, is run through a shell.
            p = Runtime.getRuntime().exec(new String[] {"sh", "-c",
                    "getprop | grep 'model\\|version.sdk\\|manufacturer\\|hardware\\|platform\\|revision\\|serialno\\|product.name\\|brand'"});
            // Only standard output is read; standard error is ignored.
            br = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
            StringBuilder output = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null)
            {
                // A newline is added back after each line, so non-empty output always ends with
                // "\n".
                output.append(line + "\n");
            }
            String result = output.toString();
            // Output that is empty, or that trims to just "grep", gets the fallback text instead.
            if (result == null || result.isEmpty() || result.trim().equals("grep"))
            {
                // no result because grep is not available or properties not set
                return "n/a (probably no custom ROM)";
            }
            return result;
        }
        catch (IOException e)
        {
            // Only the exception's text is kept, not the exception as a cause.
            throw new RuntimeException(e.toString());
        }
        finally
        {
            // These steps run on every exit, including the early fallback return and the rethrow.
            if (p != null)
            {
                p.destroy();
            }
            if (br != null)
            {
                try
                {
                    br.close();
                }
                catch (IOException e)
                {
                    // ignore
                }
            }
        }
    }

    // cat /proc/version
    private static String getFirmwareString()
    {
        BufferedReader br = null;
        Process p = null;
        try
        {
            // Single-string exec splits the command on whitespace, so cat runs directly with
            // /proc/version as its argument and no shell is needed.
            p = Runtime.getRuntime().exec("cat /proc/version");
            br = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
            StringBuilder output = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null)
            {
                output.append(line + "\n");
            }
            // Unlike the getprop helper, empty output is returned as it is, with no fallback text.
            return output.toString();
        }
        catch (IOException e)
        {
            throw new RuntimeException(e.toString());
        }
        finally
        {
            if (p != null)
            {
                p.destroy();
            }
            if (br != null)
            {
                try
                {
                    br.close();
                }
                catch (IOException e)
                {
                    // ignore
                }
            }
        }
    }
}
