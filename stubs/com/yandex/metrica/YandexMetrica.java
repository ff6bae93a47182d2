/*
 * Stand-in for the analytics service (its servers can't be reached here): activating it and
 * tracking activities send nothing.
 */
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;

public class YandexMetrica {

    public static void activate(Context context, YandexMetricaConfig config) {
    }

    public static void enableActivityAutoTracking(Application application) {
    }
}
