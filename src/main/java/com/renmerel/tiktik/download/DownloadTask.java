/*
 * Holds one download's state in package-private fields: the transfer itself (url, target file and
 * directory, headers, mime type, progress and byte counts), notification flags, and movie and
 * episode details. The constructor fills every field except speed, and toString renders every
 * field except isPaused as one debug line.
 */
package com.renmerel.tiktik.download;

public class DownloadTask {
  /**
   * Set only through the constructor, like taskId.
   */
  int primaryId;
  String taskId;
  int status;
  int progress;
  String url;
  String filename;
  String movieName;
  String episodeName;
  String definition;
  String cover;

  String savedDir;
  String headers;
  String mimeType;
  boolean resumable;
  boolean showNotification;
  boolean openFileFromNotification;

  long timePlayDeadline;

  /**
   * Filled from the constructor's downloadLength argument, while size takes contentLength.
   */
  long hasDownloaded;
  /**
   * Not a constructor parameter, so it starts at 0 until code in this package assigns it.
   */
  long speed;
  boolean isPaused;
  long size;

  String uuid;
  String movieId;
  long movieEpisodeId;
  int movieType;
  int episodeCount;
  long downloadDuration;



  /**
   * String fields are quoted and numbers are printed bare, with three exceptions: movieId is
   * printed bare, and the ints movieType and episodeCount are quoted. isPaused is not printed.
   */
  @Override
  public String toString() {
    return "DownloadTask{"
        + "primaryId="
        + primaryId
        + ", taskId='"
        + taskId
        + '\''
        + ", status="
        + status
        + ", progress="
        + progress
        + ", url='"
        + url
        + '\''
        + ", filename='"
        + filename
        + '\''
        + ", savedDir='"
        + savedDir
        + '\''
        + ", headers='"
        + headers
        + '\''
        + ", mimeType='"
        + mimeType
        + '\''
        + ", resumable="
        + resumable
        + ", showNotification="
        + showNotification
        + ", openFileFromNotification="
        + openFileFromNotification
        + ", timePlayDeadline="
        + timePlayDeadline
        + ", downloadDuration="
        + downloadDuration
        + ", hasDownloaded="
        + hasDownloaded
        + ", size="
        + size
        + ", speed="
        + speed
        + ", movieName='"
        + movieName
        + '\''
        + ", episodeName='"
        + episodeName
        + '\''
        + ", movieId="
        + movieId
        + ", movieEpisodeId="
        + movieEpisodeId
        + ", definition='"
        + definition
        + '\''
        + ", cover='"
        + cover
        + '\''
        + ", uuid='"
        + uuid
        + '\''
        + ", movieType='"
        + movieType
        + '\''
        + ", episodeCount='"
        + episodeCount
        + '\''
        + '}';
  }


  /**
   * Takes the byte counts as downloadLength and contentLength and stores them in hasDownloaded and
   * size. Every other argument goes to the field of the same name. The constructor is
   * package-private, so only classes in this package can create tasks.
   */
  DownloadTask(int primaryId, String taskId, int status, int progress, long downloadLength, long contentLength, String url,
      String filename, String movieName, String episodeName,
      String movieId, long movieEpisodeId, String definition ,String cover,
      String savedDir, String headers, String mimeType, boolean resumable, boolean showNotification,
      boolean openFileFromNotification, long timePlayDeadline, long downloadDuration,
      String uuid,  int  movieType, int  episodeCount, boolean isPaused
      ) {
    this.primaryId = primaryId;
    this.taskId = taskId;
    this.status = status;
    this.progress = progress;
    this.url = url;
    this.filename = filename;

    this.movieName = movieName;
    this.episodeName = episodeName;
    this.movieId = movieId;
    this.movieEpisodeId = movieEpisodeId;
    this.definition = definition;
    this.cover = cover;

    this.savedDir = savedDir;
    this.headers = headers;
    this.mimeType = mimeType;
    this.resumable = resumable;
    this.showNotification = showNotification;
    this.openFileFromNotification = openFileFromNotification;

    this.timePlayDeadline = timePlayDeadline;
    this.downloadDuration = downloadDuration;

    this.hasDownloaded = downloadLength;
    this.size = contentLength;
    this.uuid = uuid;
    this.movieType = movieType;
    this.episodeCount = episodeCount;
    this.isPaused = isPaused;
  }
}
