/*
 * Holds the SDK's shared state and works it out in init: it keeps the application context, reads
 * or writes the stored first-launch time, derives a one-day window from it, stores whether this
 * setup falls inside, then saves the device fields. Other helpers read the state through the
 * getters. PreferenceUtil reaches its file through this component's context, so init must run
 * before any preference or context-based call.
 */
package core;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import data.ChannelInfo;
import data.DeviceIdInfo;
import data.TimeConfig;
import data.UserConfig;
import sdk.internal.PreferenceUtil;
import util.Logger;
import util.ValueChecks;

/**
 * Holds what the SDK is started with and what it works out at init: the first launch, the
 * first-day window and the device fields that events carry.
 */
public final class SdkComponent {

    private static final String TAG = "SdkComponent";
    private static final long ONE_DAY_MS = 24 * 60 * 60 * 1000L;

    private final Logger logger = new Logger();
    private final ChannelInfo channelInfo = new ChannelInfo();
    private final TimeConfig timeConfig = new TimeConfig();
    private Context context;
    private String appKey;
    private UserConfig userConfig;
    private DeviceIdInfo deviceIdInfo;
    private long sdkSetupTime;

    void init(Context context, String appKey, UserConfig userConfig) {
        // Must come first, because PreferenceUtil below looks up its file through this context and
        // would meet null otherwise.
        this.context = context.getApplicationContext();
        this.appKey = appKey;
        this.userConfig = userConfig;
        this.deviceIdInfo = new DeviceIdInfo();
        sdkSetupTime = System.currentTimeMillis();

        String firstLaunchTime = PreferenceUtil.getString("first_launch_time");
        // An absent or empty stored time marks this run as the first launch. Only then is the
        // current time stored, so later inits keep the original value.
        userConfig.setFirstLaunch(ValueChecks.isEmpty(firstLaunchTime));
        if (userConfig.isFirstLaunch()) {
            firstLaunchTime = String.valueOf(sdkSetupTime);
            PreferenceUtil.putString("first_launch_time", firstLaunchTime);
        }
        // A stored value that is not a decimal long makes parseLong throw NumberFormatException
        // out of init. Example: a first launch at 1,000,000 gives a window from 1,000,000 to
        // 87,400,000.
        timeConfig.setFirstDayStart(Long.parseLong(firstLaunchTime));
        timeConfig.setFirstDayEnd(timeConfig.getFirstDayStart() + ONE_DAY_MS);
        // Both ends are inclusive, and a first launch is always inside because its setup time is
        // the start. With the window above, an init at 90,000,000 stores false.
        PreferenceUtil.putBoolean("is_frist_day",
                sdkSetupTime >= timeConfig.getFirstDayStart() && sdkSetupTime <= timeConfig.getFirstDayEnd());
        refreshDeviceInfo();
    }

    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    public Logger getLogger() {
        return logger;
    }

    public ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    public UserConfig getUserConfig() {
        return userConfig;
    }

    public TimeConfig getTimeConfig() {
        return timeConfig;
    }

    public DeviceIdInfo getDeviceIdInfo() {
        return deviceIdInfo;
    }

    /** The time init ran, in ms. */
    public long getSdkSetupTime() {
        return sdkSetupTime;
    }

    public String getProcessName() {
        return Application.getProcessName();
    }

    public boolean isMainProcess() {
        // Before init the context is null and this throws. Application.getProcessName needs API
        // 28.
        return context.getPackageName().equals(getProcessName());
    }

    /** Logs a warning when init has not run; throws nothing. */
    public void checkInit() {
        if (ValueChecks.isNull(context)) {
            logger.logWarning(TAG, "init has not run");
        }
    }

    /** Stores the device fields under the keys that EventProperties reads. */
    public void refreshDeviceInfo() {
        PreferenceUtil.putString("manufacturer", Build.MANUFACTURER);
        PreferenceUtil.putString("os_version", Build.VERSION.RELEASE);
        PreferenceUtil.putString("device_modle", Build.MODEL);
    }
}
