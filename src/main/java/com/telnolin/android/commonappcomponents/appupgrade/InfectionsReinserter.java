/*
 * Copies every row of the legacy infection table into InfectionManager as a malware infection and
 * marks the rows recorded as uploaded. It then deletes the legacy database whether or not the copy
 * succeeded.
 */
package com.telnolin.android.commonappcomponents.appupgrade;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;

import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.commonappcomponents.malwaredetection.infectionupload.InfectionUploader;
import com.telnolin.android.internal.malwaredetection.InfectionManager;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.malwaredetection.InfectionType;

final class InfectionsReinserter {
  /**
   * The selected column names must match the names looked up with getColumnIndexOrThrow below.
   */
  private static final String SQL_GET_OLD_INFECTIONS = "SELECT Filename, WhenFound, SignatureName, SignatureId, PackageName, Uploaded FROM infection";

  private InfectionsReinserter() {
    // nothing to do
  }

  static void reinsertInfections(LegacyDatabase legacyDatabase) {
    Cursor cursor = null;
    try {
      cursor = legacyDatabase.getCursorForSql(SQL_GET_OLD_INFECTIONS, null);
      final PackageManager packageManager = TorrilixApplication.getContext().getPackageManager();
      // With a null cursor or an empty table the loop is skipped, but the finally block still
      // deletes the database.
      if (cursor != null && cursor.moveToFirst()) {
        do {
          // A missing column throws IllegalArgumentException, which the catch below logs. Rows
          // added before the failure stay added, and the remaining rows are skipped.
          int fileNameColumnIndex = cursor.getColumnIndexOrThrow("Filename");
          int whenFoundColumnIndex = cursor.getColumnIndexOrThrow("WhenFound");
          int signatureNameColumnIndex = cursor.getColumnIndexOrThrow("SignatureName");
          int signatureIdColumnIndex = cursor.getColumnIndexOrThrow("SignatureId");
          int packageNameColumnIndex = cursor.getColumnIndexOrThrow("PackageName");
          int uploadedColumnIndex = cursor.getColumnIndexOrThrow("Uploaded");

          final String filename = cursor.getString(fileNameColumnIndex);
          final String whenFound = cursor.getString(whenFoundColumnIndex);
          final String signatureName = cursor.getString(signatureNameColumnIndex);
          final int signatureId = cursor.getInt(signatureIdColumnIndex);
          final String packageName = cursor.getString(packageNameColumnIndex);
          final String uploaded = cursor.getString(uploadedColumnIndex);
          
          boolean isPreinstalled = false;
          // An empty or null package name skips the lookup, so such an infection is never marked
          // preinstalled.
          if (packageName != null && !packageName.equals("")) {
            ApplicationInfo applicationInfo = null;
            try {
              applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
              // the app is no longer installed, so it stays not preinstalled
            }
            if (applicationInfo != null) {
              // system apps and updated system apps count as preinstalled
              if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                  || (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                isPreinstalled = true;
              }
            }
          }
          
          InfectionManager.addInfectionFull(filename, whenFound, signatureName, signatureId, packageName,
              InfectionType.MALWARE, isPreinstalled);

          // Any non-empty value counts as uploaded; a stored "0" would also mark the infection
          // uploaded.
          if (uploaded != null && !uploaded.equals("")) {
            InfectionUploader.setInfectionHasBeenUploaded(filename);
          }
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      // Any failure while reading or inserting ends the loop here; the legacy data is still
      // deleted in finally.
      Log.e(SQL_GET_OLD_INFECTIONS + " failed", e);
    } finally {
      if (cursor != null)
        cursor.close();
      // This runs after the cursor is closed and on success and failure alike, so the legacy data
      // is read only once.
      TorrilixApplication.getContext().deleteDatabase(LegacyDatabase.DATABASE_NAME);
      Log.i("Old DB successfully removed");
    }
  }
}
