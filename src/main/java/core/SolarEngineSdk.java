/*
 * Holds the one SdkComponent, which is created when the class loads, and forwards init to it.
 * getComponent never returns null, but the component's fields stay null until init runs, and each
 * later init recomputes them.
 */
package core;

import android.content.Context;

import data.UserConfig;

/**
 * The SDK's entry point: an app calls init first, and the helpers reach the one component through
 * getComponent.
 */
public final class SolarEngineSdk {

    private static final SdkComponent component = new SdkComponent();

    public static SdkComponent getComponent() {
        return component;
    }

    /**
     * Hands the application context, app key and config to the component and sets it going.
     */
    public static void init(Context context, String appKey, UserConfig userConfig) {
        component.init(context, appKey, userConfig);
    }
}
