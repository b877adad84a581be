/*
 * Carries one banner entry as four nullable strings, set and read through plain accessors with no
 * checks or logic of its own. Implementing Serializable lets an entry, or a list of entries,
 * travel in an Intent extra or a Bundle.
 */
package cn.drabevex.easyandroid.view.banner;

import java.io.Serializable;

/**
 * One banner entry: the image to show and the type action (type, action, args) a tap starts.
 */
public class EasyBanner implements Serializable {
    private String banner;
    private String type;
    private String action;
    private String args;

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getArgs() {
        return args;
    }

    public void setArgs(String args) {
        this.args = args;
    }
}
