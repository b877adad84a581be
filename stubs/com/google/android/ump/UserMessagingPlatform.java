// Stand-in for the Google UMP SDK (not served): the consent info update succeeds with consent not
// required, so ads can be requested and no form is available or shown. Callbacks arrive on the main
// looper, as the SDK's do. b and d are the minified names the callers use for
// loadAndShowConsentFormIfRequired and showPrivacyOptionsForm.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {
    private static ConsentState consentInformation;

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) {
            consentInformation = new ConsentState();
        }
        return consentInformation;
    }

    /** Consent is not required, so no form is shown and the listener hears back with no error. */
    public static void b(Activity activity, final ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentFormDismissed(null);
            }
        });
    }

    /** Privacy options are not required, so there is no form to show. */
    public static void d(Activity activity, final ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentFormDismissed(new FormError(3, "Privacy options form is not required."));
            }
        });
    }

    /**
     * Always fails, while the UMP SDK loads a form when one is available.
     */
    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener successListener, final OnConsentFormLoadFailureListener failureListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                failureListener.onConsentFormLoadFailure(new FormError(3, "No available form can be built."));
            }
        });
    }

    static class ConsentState implements ConsentInformation {
        private boolean updated;

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params, final OnConsentInfoUpdateSuccessListener successListener, OnConsentInfoUpdateFailureListener failureListener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    updated = true;
                    successListener.onConsentInfoUpdateSuccess();
                }
            });
        }

        @Override
        public void reset() {
            updated = false;
        }

        /** Consent is not required once the info is updated; before that the state is unknown. */
        @Override
        public boolean canRequestAds() {
            // The flag lives only in memory, so after a process restart this is false until the
            // next update, unlike the UMP SDK, which keeps consent across sessions.
            return updated;
        }

        @Override
        public boolean isConsentFormAvailable() {
            return false;
        }

        @Override
        public int getConsentStatus() {
            return updated ? ConsentStatus.NOT_REQUIRED : ConsentStatus.UNKNOWN;
        }

        @Override
        public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            return updated ? PrivacyOptionsRequirementStatus.NOT_REQUIRED : PrivacyOptionsRequirementStatus.UNKNOWN;
        }
    }
}
