// Stand-in for the Google UMP SDK (not served): a loaded consent form. No form is ever required
// here, so none is handed out.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {
    void show(Activity activity, OnConsentFormDismissedListener listener);

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
