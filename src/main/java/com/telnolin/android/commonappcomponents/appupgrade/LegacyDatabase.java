/*
 * Opens the pre-SDK database file by name so its tables can be queried. Its create and upgrade
 * hooks do nothing, so no schema is made or changed.
 */
package com.telnolin.android.commonappcomponents.appupgrade;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telnolin.android.internal.utils.database.Database;

public final class LegacyDatabase extends Database {

  private static final int DATABASE_VERSION = 5;

  /**
   * AppUpgrader uses this name to detect an upgrade, and InfectionsReinserter uses it to delete
   * the file.
   */
  static final String DATABASE_NAME = "isecurity.db";

  LegacyDatabase(Context context) {
    super(context, DATABASE_VERSION, DATABASE_NAME);
  }

  @Override
  protected void onCreate(SQLiteDatabase db) {
    // do nothing
  }

  @Override
  protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // do nothing
  }
}
