/*
 * Fetches the partner record and, as a side step, keeps its level on the device for
 * DaogouPartnerSettings to read later.
 */
package cn.drabevex.dailycoupon.partner;

import android.content.Context;

import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.result.SingleResponse;

import io.reactivex.rxjava3.core.Observable;

public class DaogouPartnerApi {
    /**
     * The logged-in user's partner record. A successful answer also stores the partner level it
     * carries (DaogouPartnerSettings), before the caller sees the answer.
     */
    public static Observable<SingleResponse<DaogouPartner>> requestPartnerInfo(Context context) {
        return EasyHttp.post(context).url("/api/daogouPartner/partnerInfo").cacheTime(0)
                .observeToEasyObject(DaogouPartner.class)
                .doOnNext(response -> {
                    // Only a code 0 answer is stored; a missing item saves 0, which replaces any
                    // earlier level for the user.
                    if (response.code == 0) {
                        // Saved under whichever user is logged in when the answer arrives.
                        DaogouPartnerSettings.savePartnerLevel(context, response.item != null ? response.item.getPartnerLevel() : 0);
                    }
                });
    }
}
