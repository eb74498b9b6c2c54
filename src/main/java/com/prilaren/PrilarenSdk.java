/*
 * Stores the context in AppContext, then initializes the CDN manager and feedback service from
 * sections of the given config, which must be non-null.
 */
package com.prilaren;

import android.content.Context;

import com.prilaren.cdn.CdnManager;
import com.prilaren.feedback.Feedback;
import com.prilaren.utils.AppContext;

/** 初始化Sdk */
public class PrilarenSdk {

    public static void init(Context context, AdConfig config) {
        AppContext.context = context;
        CdnManager.getInstance().init(config.commonConfig, config.cdnConfig, config.cdnExtraConfig, null);
        Feedback.getInstance().init(config.commonConfig, config.feedbackConfig);
    }
}
