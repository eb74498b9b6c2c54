package com.prilaren;

import com.prilaren.feedback.Feedback;

/** The settings handed to PrilarenSdk.init (CDN, feedback) and to AdManager.loadAd (ad units). */
public class AdConfig {
    /** The app's own resource name on the CDN, also the feedback app key. */
    public String commonConfig;
    /** The shared resource name on the CDN. */
    public String cdnConfig;
    /** The CDN endpoint's name; empty means the primary one. */
    public String cdnExtraConfig;
    public Feedback.Edition feedbackConfig = Feedback.Edition.VERSION_GP;
    public String adUnitId;
    public String interstitialId;
    public String rewardedId;
    public String nativeId;
    public int retryCount;
    public long retryIntervalMs;
    public String splashId;
    public String openAppId;
    public long timeoutMs;
}
