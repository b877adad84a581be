// Part of the stand-in for the app's API server, which can't be had here (see ApiServer): in memory, no canned answers.
package backend;

/**
 * Stand-in for the app's API server (see ApiServer): the latest release the update check
 * (/api/common/autoUpdate) answers with. Field names are those autoupdate.AppUpdate reads from its
 * AppInfo (getVerCode, getVerName, getMinVerCode, getUpdateContent, getAppPackage,
 * getDownloadName, getDownloadPackage).
 */
public class AppRelease {
    public long verCode;
    public String verName;
    /** Installed versions below this get the dialog that can't be dismissed. */
    public long minVerCode;
    public String updateContent;
    public String appPackage;
    /** Set with downloadPackage when the offered download is another app. */
    public String downloadName;
    public String downloadPackage;
}
