/*
 * Builds a support report and hands it to a mail chooser as a zip attachment. sendLogFile dumps
 * the system log into a text file in the cache directory, appends a support section with the
 * internal log, versions, free space, hardware, firmware, settings and directory listings, zips
 * it, optionally with a password through native code, and passes the zip to
 * SendFileFromInternalStorageHelper. Subclasses supply the file name, password, recipient and
 * texts; init sets an optional shared SettingsDump. Failures are rethrown as RuntimeException.
 */
package com.telnolin.android.commonappcomponents.log;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.telnolin.android.commonappcomponents.AppVersionName;
import com.telnolin.android.commonappcomponents.FirmwareInformation;
import com.telnolin.android.commonappcomponents.HardwareInformation;
import com.telnolin.android.commonappcomponents.LibsVersionNumber;
import com.telnolin.android.commonappcomponents.SecurityAdvisor;
import com.telnolin.android.commonappcomponents.SendFileFromInternalStorageHelper;
import com.telnolin.android.commonappcomponents.updates.CommonAppUpdater;
import com.telnolin.android.databaseupdates.TorrilixDatabaseMetaData;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.SdksVersionNumber;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public abstract class LogFileSender
{

	protected abstract String getFileNameWithoutEnding();

	protected abstract String getPasswordForEncryption();

	protected abstract boolean encryptLogFile();

	protected abstract String getDestinationEmailAddress();

	protected abstract String getEmailSubject();

	protected abstract String getEmailBody();

	protected abstract String getChooserDialogTitle();

	protected abstract String getLicenseInformation();

	protected abstract String getAppSpecificInformation();

	/**
	 * Implemented natively; returns whether the password-protected zip was written.
	 */
	private static native boolean zipLogFile(String sourceFileName, String destinationFileName, String zipPassword);

	/**
	 * Order matters: dumpLogFile creates or truncates the text file, then sendMail appends the
	 * support section, zips and sends it.
	 */
	public final void sendLogFile(Context context, String messageBody)

	{
		try
		{
			Log.i("Creating Log, PID during creation: " + android.os.Process.myPid());

			// store the logfile in a text file
			dumpLogFile(context);

			// and create the mail message
			sendMail(context, messageBody);
		} finally
		{
			// Runs even when a step throws, so the unzipped text file never stays in the cache;
			// the zip is not removed here.
			new File(context.getCacheDir() + File.separator + getFileNameWithoutEnding() + TEXT_FILE_NAME_ENDING).delete();
		}

	}

	/**
	 * Expects the text file written by dumpLogFile and sendMail; the zip is written next to it in
	 * the cache directory as the same name with a .zip ending.
	 */
	private void compressFile(Context context, File tempFile) {
		if (!tempFile.exists())
		{
			throw new RuntimeException("tempFile does not exist");
		}
		if (encryptLogFile())
		{
			if (!commpressFileWithPassword(context, tempFile))
			{
				throw new RuntimeException("Compressing log file with password failed");
			}
		} else
		{
			// 5 KB copy buffer, also used as the BufferedInputStream size.
			byte data[] = new byte[BUFFER_SIZE_ZIP_FILE_WRITING];

			FileInputStream fis = null;
			BufferedInputStream bis = null;
			FileOutputStream fos = null;
			ZipOutputStream zos = null;

			try
			{
				fis = new FileInputStream(tempFile);
				bis = new BufferedInputStream(fis, BUFFER_SIZE_ZIP_FILE_WRITING);
				fos = new FileOutputStream(context.getCacheDir() + File.separator + getFileNameWithoutEnding() + ZIP_FILE_NAME_ENDING);
				zos = new ZipOutputStream(new BufferedOutputStream(fos));
				// The single entry carries the text file's name, so the archive unpacks to the
				// same file name.
				ZipEntry ze = new ZipEntry(getFileNameWithoutEnding() + TEXT_FILE_NAME_ENDING);
				zos.putNextEntry(ze);

				int count;
				// Copies in chunks of at most 5120 bytes until read returns -1.
				while ((count = bis.read(data, 0, BUFFER_SIZE_ZIP_FILE_WRITING)) != -1)
				{
					zos.write(data, 0, count);
				}
				zos.closeEntry();
			} catch (FileNotFoundException e)
			{
				throw new RuntimeException(e.toString());
			} catch (IOException e)
			{
				throw new RuntimeException(e.toString());
			} finally
			{
				// Closing the ZipOutputStream writes the archive's central directory and also
				// closes the BufferedOutputStream and FileOutputStream beneath it.
				if (zos != null)
				{
					try
					{
						zos.close();
					} catch (IOException e)
					{
						throw new RuntimeException(e.toString());
					}
				}
				if (bis != null)
				{
					try
					{
						bis.close();
					} catch (IOException e)
					{
						throw new RuntimeException(e.toString());
					}
				}
				if (fis != null)
				{
					try
					{
						fis.close();
					} catch (IOException e)
					{
						throw new RuntimeException(e.toString());
					}
				}
			}
		}
	}

	/**
	 * An older zip is deleted first so that exists afterwards proves this call produced the file;
	 * the result is true only when the native call reports success and the file is present.
	 */
	private boolean commpressFileWithPassword(Context context, File tempFile)
	{
		File zipFile = new File(context.getCacheDir() + File.separator + getFileNameWithoutEnding() + ZIP_FILE_NAME_ENDING);
		zipFile.delete();

		boolean zipResult = zipLogFile(tempFile.getAbsolutePath(), zipFile.getAbsolutePath(), getPasswordForEncryption());
		return zipResult && zipFile.exists();
	}

	/**
	 * Writes a fresh text file, because FileOutputStream truncates, holding the output of logcat:
	 * -d dumps the current buffer and exits, -v long prints each entry with a header line.
	 */
	private void dumpLogFile(Context context)

	{

		FileOutputStream fos = null;
		InputStream stream = null;
		try
		{
			// create a text file in the cache directory

			File newFile = new File(context.getCacheDir(), getFileNameWithoutEnding() + TEXT_FILE_NAME_ENDING);

			fos = new FileOutputStream(newFile);

			stream = Runtime.getRuntime().exec("logcat -d -v long").getInputStream();
			int read;
			byte[] b = new byte[1024];

			// The loop stops at end of stream, where read returns -1.
			while ((read = stream.read(b)) > 0)
				fos.write(b, 0, read);

		} catch (IOException e)
		{
			throw new RuntimeException(e.toString());
		} finally
		{
			if (fos != null)
			{
				try
				{
					fos.close();
				} catch (IOException e)
				{
					throw new RuntimeException(e.toString());
				}
			}
			if (stream != null)
			{
				try
				{
					stream.close();
				} catch (IOException e)
				{
					throw new RuntimeException(e.toString());
				}
			}
		}

	}

	/**
	 * The FileWriter opens in append mode so the support section lands after the logcat dump; the
	 * user's message goes both into the attached file and, followed by a blank line and
	 * getEmailBody, into the mail text.
	 */
	private void sendMail(Context context, String email_message)
	{

		File file = new File(context.getCacheDir() + File.separator + getFileNameWithoutEnding() + TEXT_FILE_NAME_ENDING);
		BufferedWriter bufferedWriter;
		try
		{
			bufferedWriter = new BufferedWriter(new FileWriter(file, true));

			String str = createSupportString(context);

			String licenseInformation = getLicenseInformation();

			String appSpecificInformation = getAppSpecificInformation();
			appSpecificInformation += "\n" + email_message;

			bufferedWriter.append(str);
			bufferedWriter.newLine();
			bufferedWriter.append(licenseInformation);
			bufferedWriter.newLine();
			bufferedWriter.append(appSpecificInformation);

			bufferedWriter.newLine();
			bufferedWriter.close();

		} catch (IOException e)
		{
			throw new RuntimeException(e.toString());
		}

		compressFile(context, file);

		// The zip was written to the cache directory, so this check succeeds only when
		// getSourceDirectory names that same directory; otherwise the method throws.
		File tempFile = new File(SendFileFromInternalStorageHelper.getSourceDirectory(context) + File.separator
				+ getFileNameWithoutEnding() + ZIP_FILE_NAME_ENDING);

		// Start Log email
		String emailText = email_message + "\n\n" + getEmailBody();

		// send the zip file if it has been created
		if (tempFile.exists())
		{
			SendFileFromInternalStorageHelper.send(context, getDestinationEmailAddress(), getChooserDialogTitle(),
					getFileNameWithoutEnding() + ZIP_FILE_NAME_ENDING, getEmailSubject(), emailText);
		}

		else
		{

			throw new RuntimeException("Zip file could not be created");
		}
	}

	/**
	 * Writes the directory path, then one tab-separated line per file with path, size in bytes and
	 * last-modified time in the default locale format, recursing into subdirectories whose names
	 * do not contain "lib", such as "lib", "libs" or "library". The top call passes 1, so the
	 * throw fires on reaching a 21st level; lines already appended remain in the builder.
	 */
	private static void parseDirectory(File dir, StringBuilder saver, int recursion_layers_count)
	{
		if (recursion_layers_count > 20)
		{
			throw new RuntimeException("Subdirectory depth > 20");
		}

		saver.append(dir.getAbsolutePath());
		saver.append("\n");
		// The order of listFiles is unspecified, so listing order can vary between runs.
		for (File f : dir.listFiles())
		{
			if (f.isFile())
			{
				saver.append(f.getAbsolutePath() + "\t" + f.length() + "\t"
						+ DateFormat.getDateTimeInstance().format(f.lastModified()));
				saver.append("\n");
			} else if (f.isDirectory() && !f.getName().contains("lib"))
			{
				
				parseDirectory(f, saver, recursion_layers_count + 1);
			}
		}
	}

	/**
	 * Any exception, including the depth limit, becomes an error line instead of aborting the
	 * report.
	 */
	private static void appendDirectoryContents(Context context, StringBuilder saver)
	{

		try
		{

			File dir = new File(context.getApplicationInfo().dataDir);
			parseDirectory(dir, saver, 1);
		} catch (Exception e)
		{
			saver.append("ERROR! Cannot getHardwareInformationString directory contents, reason: " + e);
		}
	}
	/**
	 * The name filter applies only to subdirectories, so the native library directory itself is
	 * always listed.
	 */
	private static void appendLibContents(Context context, StringBuilder saver)

	{
		

		try
		{
			File dir = new File(context.getApplicationInfo().nativeLibraryDir);
			
			parseDirectory(dir, saver, 1);
		} catch (Exception e)
		{
			saver.append("ERROR! Cannot getHardwareInformationString directory contents, reason: " + e);
		}
	}

	/**
	 * Each line is re-terminated with "\n"; input is assigned only after the whole file has been
	 * read, so any failure returns an empty string and just logs the error.
	 */
	private static String readInternalLogFile()
	{
		String input = "";
		FileInputStream fileInputStream = null;

		try
		{
			fileInputStream = new FileInputStream(InternalLog.getLogFile());
			StringBuilder stringBuilder = new StringBuilder();
			InputStreamReader isr = new InputStreamReader(fileInputStream, "UTF-8");
			BufferedReader reader = new BufferedReader(isr);
			try
			{
				String line;
				while ((line = reader.readLine()) != null)
				{

					stringBuilder.append(line).append("\n");
				}
			} finally
			{
				reader.close();
			}
			input = stringBuilder.toString();
		} catch (Exception e)
		{
			Log.e("readInternalLogFile failed", e);
		} finally
		{
			try
			{
				if (fileInputStream != null)
				{
					fileInputStream.close();
				}
			} catch (IOException e1)
			{
				Log.e("Closing file input stream failed", e1);
			}
		}
		return input;
	}

	/**
	 * Sections appear in fixed order: internal log if the file exists, versions, free space,
	 * hardware, firmware, security settings, then directory listings and the optional settings
	 * dump.
	 */
	private static String createSupportString(Context context)
	{

		StringBuilder saver = new StringBuilder();

		if (InternalLog.getLogFile().exists())
		{
			String internalLog = readInternalLogFile();
			saver.append("\n\n###############################################################################\n");
			saver.append("Internal log:\n");
			saver.append("\n###############################################################################\n\n");
			saver.append(internalLog);
		}

		saver.append("###############################################################################\n\nApp version: ");

		saver.append(AppVersionName.get(context));
		saver.append("\nSDK version: ");

		saver.append(SdksVersionNumber.get());

		saver.append("\nLib version: ");

		saver.append(LibsVersionNumber.get());
		saver.append("\n");

		TorrilixDatabaseMetaData metaData = CommonAppUpdater.getDatabaseMetaData();
		// A null metadata object is reported as "No database".
		if (metaData != null)
		{
			saver.append("Database version: ");

			saver.append(metaData.getVersion());

		} else
		{
			saver.append("No database");
		}
		saver.append("\n");

		String scanEngineVersion = CommonAppUpdater.getScanEngineVersionWithDots();
		// An empty version string is reported as "No scan engine".
		if (!scanEngineVersion.equals(""))
		{
			saver.append("Scan engine version: ");
			saver.append(scanEngineVersion);
		} else
		{
			saver.append("No scan engine");
		}
		saver.append("\n");

		String antiSpamEngineVersion = CommonAppUpdater.getAntiSpamEngineVersionWithDots();
		if (!"".equals(antiSpamEngineVersion))
		{
			saver.append("Antispam engine version: ");
			saver.append(antiSpamEngineVersion);
		} else
		{
			saver.append("No Antispam engine");
		}
		saver.append("\nAvailable Free Space ");
		saver.append(getInfoAboutFreeMemory());
		saver.append(" MB\n");

		saver.append(HardwareInformation.getHardwareInformationString());
		saver.append("\n");
		saver.append(FirmwareInformation.getFirmwareInformationString());
		saver.append("\n");


		saver.append(SecurityAdvisor.dumpSettings(context));
		saver.append("\n");
		saver.append("\nApp directory:\n\n");
		appendDirectoryContents(context, saver);
		appendLibContents(context, saver);
		appendSettingsDumps(context, saver);
		return saver.toString();
	}

	/**
	 * Free space on external storage in whole megabytes by integer division: 4096-byte blocks ×
	 * 262144 available blocks = 1073741824 bytes, which gives 1024. On any exception it returns
	 * "", so the report line reads "Available Free Space  MB".
	 */
	private static String getInfoAboutFreeMemory()
	{
		String freeMemory;
		try
		{
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			freeMemory = String
					.valueOf(stat.getBlockSizeLong() * stat.getAvailableBlocksLong() / (1024L * 1024L));
		} catch (Exception e)
		{
			freeMemory = "";
		}
		return freeMemory;
	}

	/**
	 * Adds nothing until init has been given a non-null SettingsDump.
	 */
	private static void appendSettingsDumps(Context context, StringBuilder sb)
	{
		if (staticSettingsDump != null)
		{
			sb.append(staticSettingsDump.dumpSettings(context));
		}

	}



	private static final int BUFFER_SIZE_ZIP_FILE_WRITING = 5 * 1024;
	private static final String TEXT_FILE_NAME_ENDING = ".txt";
	private static final String ZIP_FILE_NAME_ENDING = ".zip";

	/**
	 * Static, so one dump is shared by all subclasses and every report.
	 */
	private static SettingsDump staticSettingsDump;

	/**
	 * Call before sendLogFile for the settings to appear; passing null turns the section off.
	 */
	public static void init(SettingsDump staticSettingsDump)
	{
		LogFileSender.staticSettingsDump = staticSettingsDump;
	}

}
