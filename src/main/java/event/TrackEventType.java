/*
 * Each constant carries a fixed event name beginning with an underscore. The tests build standard
 * events under that name, while an app's ad-show event may carry its own name.
 */
package event;

/** The kinds of event the SDK tracks, each with the event name it is sent under. */
public enum TrackEventType {
    TRACK_EVENT_TYPE_APPLICATION_START("_appStart"),
    TRACK_EVENT_TYPE_APPLICATION_INSTALL("_appInstall"),
    TRACK_EVENT_TYPE_APPLICATION_PURCHASE("_appPurchase"),
    TRACK_EVENT_TYPE_APPLICATION_IMPRESSION("_appImpression"),
    TRACK_EVENT_TYPE_APPLICATION_QUIT("_appQuit"),
    /**
     * The tests expect events of this type to get _duration from the start that TimerStore holds
     * under the event's name.
     */
    TRACK_EVENT_TYPE_TIMER_EVENT("_timerEvent"),
    TRACK_EVENT_TYPE_APP_AD_SHOW_START("_appAdShowStart"),
    TRACK_EVENT_TYPE_APP_AD_SHOW_END("_appAdShowEnd"),
    TRACK_EVENT_TYPE_APP_AD_BUTTON_CLICK("_appAdButtonClick"),
    TRACK_EVENT_TYPE_APP_UPDATE_LEVEL("_appUpdateLevel"),
    TRACK_EVENT_TYPE_APP_START_PLAY("_appStartPlay"),
    TRACK_EVENT_TYPE_APP_END_PLAY("_appEndPlay"),
    TRACK_EVENT_TYPE_APP_GET_COINS("_appGetCoins"),
    TRACK_EVENT_TYPE_APP_COST_COINS("_appCostCoins"),
    TRACK_EVENT_TYPE_APP_GAME_INIT_INFO("_appGameInitInfo");

    private final String eventName;

    TrackEventType(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}
