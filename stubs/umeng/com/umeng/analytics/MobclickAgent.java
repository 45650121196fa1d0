/*
 * Stand-in for Umeng analytics' MobclickAgent (com.umeng.analytics.MobclickAgent), written from
 * this project's callers. There is no analytics service here: events are recorded nowhere and no
 * online configuration is fetched.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    private MobclickAgent() {
    }

    /**
     * Records nothing, unlike the library, which queues the event for its analytics service.
     */
    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
    }

    public static void updateOnlineConfig(Context context) {
    }
}
