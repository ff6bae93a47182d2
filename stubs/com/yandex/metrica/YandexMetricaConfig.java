/*
 * Stand-in for the analytics service's configuration (its servers can't be reached here).
 */
package com.yandex.metrica;

public class YandexMetricaConfig {

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder();
    }

    public static class Builder {
        public YandexMetricaConfig build() {
            return new YandexMetricaConfig();
        }
    }
}
