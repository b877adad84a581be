/*
 * Read-only partner record with no setters. Its amounts stay as the server's text, so nothing is
 * rounded here, and a missing amount is null, not "0".
 */
package cn.drabevex.dailycoupon.partner;

/**
 * The logged-in user's partner record as the server sends it: the partner level and the
 * estimated commissions (yuan, as text, e.g. "12.50") for today, this month and last month, and
 * last month's estimated settlement.
 */
public class DaogouPartner {
    /**
     * Read by DaogouPartnerApi and stored through DaogouPartnerSettings; 0 when the data lacks it.
     */
    private int partnerLevel;
    private String todayPreCommission;
    private String curMonthPreCommission;
    private String lastMonthPreCommission;
    private String lastMonthPreSettlement;

    public int getPartnerLevel() {
        return partnerLevel;
    }

    public String getTodayPreCommission() {
        return todayPreCommission;
    }

    public String getCurMonthPreCommission() {
        return curMonthPreCommission;
    }

    public String getLastMonthPreCommission() {
        return lastMonthPreCommission;
    }

    public String getLastMonthPreSettlement() {
        return lastMonthPreSettlement;
    }
}
