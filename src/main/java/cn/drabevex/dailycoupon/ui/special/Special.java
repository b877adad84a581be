/*
 * A read-only view of one special's server fields. There are no setters or constructor, so each
 * getter returns null for a field that was never filled.
 */
package cn.drabevex.dailycoupon.ui.special;

/**
 * One special (a themed collection) as the server sends it: the banner shown in the list, its
 * name, and the type action (type, action, args) a tap starts.
 */
public class Special {
    private String banner;
    private String specialName;
    private String type;
    private String action;
    private String args;

    public String getBanner() {
        return banner;
    }

    public String getSpecialName() {
        return specialName;
    }

    public String getType() {
        return type;
    }

    public String getAction() {
        return action;
    }

    public String getArgs() {
        return args;
    }
}
