/*
 * Integer codes for the pending, running and failed download states.
 */
package com.renmerel.tiktik.download;

public class DownloadStatus {
  public static int STATUS_PENDING = 0;
  public static int STATUS_RUNNING = 1;
  public static int STATUS_FAILED = -1;
}
