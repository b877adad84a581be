/*
 * Drives the User Messaging Platform consent flow for an activity and records in the
 * ad_plus_gdpr_can_request_ads preference whether ads may be requested, as "1" or "0" from
 * canRequestAds. Every public entry point first checks that the consent classes are on the
 * classpath and returns silently if they are not. Each one then goes through requestConsentInfo.
 * That method refreshes consent information with parameters built from the
 * ad_plus_test_device_hashed_id string. On success, and only when a form is available, it hands
 * the information to a ConsentInfoCallback. Callbacks then load and show the consent form or call
 * b or d on UserMessagingPlatform, writing the preference again on dismissal, failure or skip.
 */
package cn.drabevex.adplus.consent;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.drabevex.easyandroid.helper.AppLog;
import cn.drabevex.easyandroid.helper.ClassChecker;
import cn.drabevex.easyandroid.helper.LocalizedStrings;
import cn.drabevex.easyandroid.helper.PreferenceUtils;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class ConsentManager {
    /**
     * Receives consent information only after a successful update that reports a consent form
     * available; it is never called on failure.
     */
    public interface ConsentInfoCallback {
        void onConsentInfoReady(ConsentInformation consentInformation);
    }

    /**
     * Returns null only when the consent classes are missing, otherwise the platform's information
     * object. When a test device hash is configured, reset clears stored consent first, so each
     * debug run starts with no earlier answer.
     */
    private static ConsentInformation getConsentInformation(final Activity activity) {
        if (!ClassChecker.isClassPresent("com.google.android.ump.ConsentInformation")) {
            return null;
        }

        final ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);

        final String testDeviceHashedId = LocalizedStrings.getLocalizedString(activity, "ad_plus_test_device_hashed_id");
        if (!TextUtils.isEmpty(testDeviceHashedId)) {
            consentInformation.reset();
        }

        return consentInformation;
    }

    /**
     * Chooses parameters by whether the test device string is empty. A non-empty value adds debug
     * settings that force EEA geography for that hashed device, and an empty one builds plain
     * parameters. Both branches mark the user as not under the age of consent.
     */
    private static ConsentRequestParameters buildDebugRequestParams(final Activity activity) {
        if (!ClassChecker.isClassPresent("com.google.android.ump.ConsentInformation")) {
            return null;
        }

        final String testDeviceHashedId = LocalizedStrings.getLocalizedString(activity, "ad_plus_test_device_hashed_id");
        if (!TextUtils.isEmpty(testDeviceHashedId)) {
            ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity)
                    .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                    .addTestDeviceHashedId(testDeviceHashedId)
                    .build();

            return (new ConsentRequestParameters.Builder())
                    .setTagForUnderAgeOfConsent(false)
                    .setConsentDebugSettings(debugSettings)
                    .build();
        } else {
            return (new ConsentRequestParameters.Builder())
                .setTagForUnderAgeOfConsent(false)
                .build();
        }
    }

    /**
     * Starts the load-then-show path: ConsentFormPresenter receives the refreshed information and
     * loads the form, and ConsentFormLoadListener shows it only while consent status is REQUIRED.
     */
    public static void loadConsentForm(final Activity activity, final ConsentForm.OnConsentFormDismissedListener dismissListener) {
        if (!ClassChecker.isClassPresent("com.google.android.ump.ConsentInformation")) {
            return;
        }

        final ConsentFormPresenter presenter = new ConsentFormPresenter(activity, dismissListener);
        requestConsentInfo(activity, presenter);
    }

    /**
     * Refreshes consent information, then passes to b either the caller's listener or a fallback
     * that stores canRequestAds and logs any error.
     */
    public static void showConsentForm(final Activity activity, final ConsentForm.OnConsentFormDismissedListener dismissListener) {
        if (!ClassChecker.isClassPresent("com.google.android.ump.ConsentInformation")) {
            return;
        }

        requestConsentInfo(activity, new ConsentInfoCallback() {
            @Override
            public void onConsentInfoReady(ConsentInformation information) {
                if (dismissListener != null) {
                    UserMessagingPlatform.b(activity, dismissListener);
                } else {
                    UserMessagingPlatform.b(activity, new ConsentForm.OnConsentFormDismissedListener() {
                        @Override
                        public void onConsentFormDismissed(FormError formError) {
                            PreferenceUtils.putString(activity, "ad_plus_gdpr_can_request_ads", information.canRequestAds() ? "1" : "0");

                            if (formError != null) {
                                AppLog.logDebug(String.format("%s: %s", formError.a(), formError.b()));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Refreshes consent information asynchronously. The callback fires only when the update
     * succeeds and a form is available, so when there is no form, or the update fails, the caller
     * hears nothing. Both outcomes store canRequestAds first, so the preference reflects the
     * latest known state even when no form follows. A null callback is allowed.
     */
    public static void requestConsentInfo(final Activity activity, final ConsentInfoCallback callback) {
        if (!ClassChecker.isClassPresent("com.google.android.ump.ConsentInformation")) {
            return;
        }

        // Cannot be null here, because the class check above already passed and
        // getConsentInformation returns null only when that check fails.
        final ConsentInformation information = getConsentInformation(activity);
        information.requestConsentInfoUpdate(
                    activity,
                    buildDebugRequestParams(activity),
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        PreferenceUtils.putString(activity, "ad_plus_gdpr_can_request_ads", information.canRequestAds() ? "1" : "0");

                        if (information.isConsentFormAvailable()) {
                            if (callback != null) {
                                callback.onConsentInfoReady(information);
                            }
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(@NonNull FormError formError) {
                        PreferenceUtils.putString(activity, "ad_plus_gdpr_can_request_ads", information.canRequestAds() ? "1" : "0");

                        if (formError != null) {
                            AppLog.logDebug(String.format("%s: %s", formError.a(), formError.b()));
                        }
                    }
                });
    }

    /**
     * Callback used by loadConsentForm. It keeps the activity and the optional dismiss listener so
     * the nested load and dismiss listeners can reach them.
     */
    static class ConsentFormPresenter implements ConsentInfoCallback {

        final Activity activity;
        final ConsentForm.OnConsentFormDismissedListener dismissListener;

        ConsentFormPresenter(Activity activity, ConsentForm.OnConsentFormDismissedListener dismissListener) {
            this.activity = activity;
            this.dismissListener = dismissListener;
        }

        @Override
        public void onConsentInfoReady(final ConsentInformation consentInformation) {
            // A load failure still records canRequestAds, so the stored flag is refreshed even
            // though no form appears.
            UserMessagingPlatform.loadConsentForm(
                    activity,
                    new ConsentFormLoadListener(this, consentInformation),
                    new UserMessagingPlatform.OnConsentFormLoadFailureListener()   {
                        @Override
                        public void onConsentFormLoadFailure(@NonNull FormError formError) {
                            PreferenceUtils.putString(activity, "ad_plus_gdpr_can_request_ads", consentInformation.canRequestAds() ? "1" : "0");

                            if (formError != null) {
                                AppLog.logDebug(String.format("%s: %s", formError.a(), formError.b()));
                            }
                        }
                    });
        }

        static class ConsentFormLoadListener implements UserMessagingPlatform.OnConsentFormLoadSuccessListener {
            final ConsentFormPresenter presenter;
            final ConsentInformation information;

            ConsentFormLoadListener(ConsentFormPresenter presenter, ConsentInformation information) {
                this.presenter = presenter;
                this.information = information;
            }

            @Override
            public void onConsentFormLoadSuccess(@NonNull ConsentForm form) {
                // A loaded form is shown only when consent is REQUIRED. For any other status the
                // form is dropped here without another preference write.
                if (information.getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED) {
                    return;
                }

                // A caller-supplied listener replaces the default one entirely, so in that case
                // nothing in this class writes the preference after dismissal.
                if (presenter.dismissListener != null) {
                    form.show(presenter.activity, presenter.dismissListener);
                } else {
                    form.show(presenter.activity, new ConsentFormDismissListener(this));
                }
            }

            /**
             * Default dismissal handler: stores the canRequestAds value and logs the error's a and
             * b values when an error is present.
             */
            static class ConsentFormDismissListener implements ConsentForm.OnConsentFormDismissedListener {
                final ConsentFormLoadListener loadListener;

                ConsentFormDismissListener(ConsentFormLoadListener loadListener) {
                    this.loadListener = loadListener;
                }

                @Override
                public void onConsentFormDismissed(FormError formError) {
                    PreferenceUtils.putString(loadListener.presenter.activity, "ad_plus_gdpr_can_request_ads", loadListener.information.canRequestAds() ? "1" : "0");

                    if (formError != null) {
                        AppLog.logDebug(String.format("%s: %s", formError.a(), formError.b()));
                    }
                }
            }
        }
    }

    /**
     * Refreshes consent information, then calls d only when the privacy options requirement is
     * REQUIRED; otherwise it stores canRequestAds and logs NOT_REQUIRED. Like every
     * requestConsentInfo caller, nothing here runs when no consent form is available.
     */
    public static void showPrivacyOptionsForm(final Activity activity, final ConsentForm.OnConsentFormDismissedListener dismissListener) {
        if (!ClassChecker.isClassPresent("com.google.android.ump.ConsentInformation")) {
            return;
        }

        // 仅在需要隐私选项时显示隐私选项表单
        requestConsentInfo(activity, new ConsentInfoCallback() {
            @Override
            public void onConsentInfoReady(final ConsentInformation information) {
                if (information.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
                    if (dismissListener != null) {
                        UserMessagingPlatform.d(activity, dismissListener);
                    } else {
                        UserMessagingPlatform.d(activity, new ConsentForm.OnConsentFormDismissedListener() {
                            @Override
                            public void onConsentFormDismissed(FormError formError) {
                                PreferenceUtils.putString(activity, "ad_plus_gdpr_can_request_ads", information.canRequestAds() ? "1" : "0");

                                if (formError != null) {
                                    AppLog.logDebug(String.format("%s: %s", formError.a(), formError.b()));
                                }
                            }
                        });
                    }
                } else {
                    PreferenceUtils.putString(activity, "ad_plus_gdpr_can_request_ads", information.canRequestAds() ? "1" : "0");
                    AppLog.logDebug("showPrivacyOptionsForm NOT_REQUIRED");
                }
            }
        });
    }
}
