/*
 * A plain holder for the update check's answer, with getters only. No setter or constructor is
 * shown, so nothing in this class fills or changes the fields.
 */
package cn.drabevex.android.autoupdate;

/**
 * The latest release the update check answers with. AppUpdate compares the installed version code
 * with verCode and minVerCode.
 */
public class AppInfo {
    private long verCode;
    private String verName;
    /**
     * Installed versions below this get the dialog that can't be dismissed.
     */
    private long minVerCode;
    private String updateContent;
    private String appPackage;
    /**
     * Set with downloadPackage when the offered download is another app.
     */
    private String downloadName;
    private String downloadPackage;

    public long getVerCode() {
        return verCode;
    }

    public String getVerName() {
        return verName;
    }

    public long getMinVerCode() {
        return minVerCode;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public String getDownloadName() {
        return downloadName;
    }

    public String getDownloadPackage() {
        return downloadPackage;
    }
}
