/*
 * Stores and reads the partner level in preferences under a key that includes the user id, so each
 * account on the device keeps its own level.
 */
package cn.drabevex.dailycoupon.partner;

import android.content.Context;

import cn.drabevex.android.user.UserBase;
import cn.drabevex.android.user.UserManager;
import cn.drabevex.easyandroid.helper.PreferenceUtils;

/**
 * The logged-in user's partner level, kept per user as the partner info last gave it. 20 and up
 * is a partner (20: the Alimama relation is not yet authorised); below 20 is not a partner.
 */
public class DaogouPartnerSettings {
    /** 0 when no user is logged in or no level is known for the user. */
    public static int getPartnerLevel(Context context) {
        UserBase user = UserManager.getUser(context, false);
        // For example, user "42" reads "daogou_partner_level_42"; a user with no stored level gets
        // 0, the same result as no user at all.
        return user == null ? 0 : PreferenceUtils.getInt(context, "daogou_partner_level_" + user.getUserId(), 0);
    }

    static void savePartnerLevel(Context context, int level) {
        UserBase user = UserManager.getUser(context, false);
        // Without a logged-in user the level is dropped, because there is no key to store it
        // under.
        if (user != null) {
            PreferenceUtils.putInt(context, "daogou_partner_level_" + user.getUserId(), level);
        }
    }
}
