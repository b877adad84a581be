// Stand-in for the Google UMP SDK (not served): the parameters of a consent info update.
package com.google.android.ump;

/**
 * Nothing reads these values here, unlike the UMP SDK, which applies them to the update request.
 */
public class ConsentRequestParameters {
    private boolean tagForUnderAgeOfConsent;
    private ConsentDebugSettings consentDebugSettings;

    public static class Builder {
        private final ConsentRequestParameters params = new ConsentRequestParameters();

        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            params.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
            return this;
        }

        public Builder setConsentDebugSettings(ConsentDebugSettings consentDebugSettings) {
            params.consentDebugSettings = consentDebugSettings;
            return this;
        }

        public ConsentRequestParameters build() {
            return params;
        }
    }
}
