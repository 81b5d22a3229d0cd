/*
 * Public mutable fields with no checks, each null until filled.
 */
package model;

/** The app key, platform and SDK version that SdkUtil.buildAppInfo fills. */
public class AppInfo {
    public String appKey;
    public String platform;
    public String sdkVersion;
}
