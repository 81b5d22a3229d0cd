/*
 * A mutable settings object that an app fills before init. The component keeps this same object,
 * so setter calls made after init are seen by any code that reads it afterwards.
 */
package data;

/**
 * The settings an app starts the SDK with. isFirstLaunch is set by init.
 */
public class UserConfig {

    /**
     * Overwritten by every init from the stored first-launch time, so a value set beforehand is
     * lost.
     */
    private boolean firstLaunch;
    /**
     * The tests expect true to leave the gaid limit state out of the SDK's own custom properties.
     */
    private boolean gdprArea;
    private boolean coppaEnabled;
    /**
     * The tests expect true to leave both ad-tracking limit states out of an event's custom
     * properties.
     */
    private boolean kidsAppEnabled;
    private boolean deferredDeeplinkEnabled;
    /**
     * A Boolean rather than a boolean, so an unset choice stays null. The tests expect null to
     * keep _ad_personalization_enabled and _ad_user_data_enabled out of event parameters.
     */
    private Boolean adPersonalization;
    private Boolean adUserData;
    private String fbAppId;
    /** Where EventReporter posts its records; nothing is sent while it is not set. */
    private String reportUrl;

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    public void setFirstLaunch(boolean firstLaunch) {
        this.firstLaunch = firstLaunch;
    }

    public boolean isGdprArea() {
        return gdprArea;
    }

    public void setGdprArea(boolean gdprArea) {
        this.gdprArea = gdprArea;
    }

    public boolean isCoppaEnabled() {
        return coppaEnabled;
    }

    public void setCoppaEnabled(boolean coppaEnabled) {
        this.coppaEnabled = coppaEnabled;
    }

    public boolean isKidsAppEnabled() {
        return kidsAppEnabled;
    }

    public void setKidsAppEnabled(boolean kidsAppEnabled) {
        this.kidsAppEnabled = kidsAppEnabled;
    }

    public boolean isDeferredDeeplinkEnabled() {
        return deferredDeeplinkEnabled;
    }

    public void setDeferredDeeplinkEnabled(boolean deferredDeeplinkEnabled) {
        this.deferredDeeplinkEnabled = deferredDeeplinkEnabled;
    }

    /** Null when not set. */
    public Boolean getAdPersonalization() {
        return adPersonalization;
    }

    public void setAdPersonalization(Boolean adPersonalization) {
        this.adPersonalization = adPersonalization;
    }

    /** Null when not set. */
    public Boolean getAdUserData() {
        return adUserData;
    }

    public void setAdUserData(Boolean adUserData) {
        this.adUserData = adUserData;
    }

    public String getFbAppId() {
        return fbAppId;
    }

    public void setFbAppId(String fbAppId) {
        this.fbAppId = fbAppId;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }
}
