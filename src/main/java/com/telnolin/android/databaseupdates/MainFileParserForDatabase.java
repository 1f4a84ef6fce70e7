/*
 * Reads the remote database version from main file content after the base parser has handled it.
 * The persisted UDB toggle, read once in the constructor, picks which of two keys is looked up.
 * The Result holds the base full and diff URLs along with that version.
 */
package com.telnolin.android.databaseupdates;

import android.content.Context;

import com.dexprotector.annotations.StringEncryption;
import com.telnolin.android.internal.utils.updating.MainFileParserException;
import com.telnolin.android.internal.utils.updating.MainFileParserForStandardPl;

final class MainFileParserForDatabase extends MainFileParserForStandardPl<MainFileParserForDatabase.Result> {

  @StringEncryption
  private static final String DATABASE_KEY = "androidvdb";
  //this key is for the UDB database
  @StringEncryption
  private static final String DATABASE_WITH_UDB_KEY = "androidvdbudb";
  
  /**
   * Starts at -1, and the constructor then overwrites it with whatever getVersion returns for the
   * chosen key.
   */
  private int databaseVersion = -1;
  
  MainFileParserForDatabase(String fullContent, Context c) throws MainFileParserException {

      super(fullContent);
      
      //enabled=UDB download, disabled=VDB download
      if(UpdateStorageKeys.DOWNLOAD_UDB.get(c))
          databaseVersion = getVersion(DATABASE_WITH_UDB_KEY);
      else
          databaseVersion = getVersion(DATABASE_KEY);
  }

  @Override  
  protected Result getResult() {

      // The URLs come from the base parser and the version from the constructor.
      return new Result(getFullUrl(), getDiffUrl(), databaseVersion);
  }

  static final class Result extends MainFileParserForStandardPl.Result {

      /**
       * DatabaseUpdateTask compares this with the local version and uses it in the download file
       * names.
       */
      final private int remoteDatabaseVersion;

      private Result(String fullUrl, String diffUrl, int remoteDatabaseVersion) {

          super(fullUrl, diffUrl);

          this.remoteDatabaseVersion = remoteDatabaseVersion;
      }

      int getRemoteDatabaseVersion() {

          return remoteDatabaseVersion;
      }
  }
}
