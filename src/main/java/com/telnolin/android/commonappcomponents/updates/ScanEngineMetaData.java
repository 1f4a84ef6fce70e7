package com.telnolin.android.commonappcomponents.updates;

/**
 * This class represents meta data of the scan engine.
 */
public final class ScanEngineMetaData {
  private final long build;
  private final String formattedBuild;
  
  /**
   * The constructor is private and no Java code here calls it. Instances come from
   * getScanEngineMetaDataImpl.
   */
  private ScanEngineMetaData(long build, String formattedBuild) {
    this.build = build;
    this.formattedBuild = formattedBuild;
  }

  /**
   * @return The version number of the scan engine as a long integer.
   */
  public long getBuild() {
    return build;
  }
  
  /**
   * @return The formatted version number of the scan engine.
   */
  public String getFormattedBuild() {
    return formattedBuild;
  }
}
