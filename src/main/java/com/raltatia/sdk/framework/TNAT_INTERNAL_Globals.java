package com.raltatia.sdk.framework;

import android.content.Context;

/** The SDK's context and configuration, set at its start. */
public final class TNAT_INTERNAL_Globals {
    private static Context context;
    private static Configuration configuration = new Configuration();

    private TNAT_INTERNAL_Globals() {
    }

    /** The SDK's settings, with their defaults. */
    public static final class Configuration {
        /** Decimals the stored coordinates are rounded to; below 0 they are kept as measured. */
        public int locationDecimalPrecision = -1;
        /** The region fixes are collected in: {latitudeLeft, longitudeBottom, latitudeRight, longitudeTop}; null for anywhere. */
        public double[] collectionLocationFilter = null;
        public long minDistanceUpdateBackground = 20;
        public long minTimeUpdateBackground = 15 * 60 * 1000;
        public long minTimeUpdateForeground = 10 * 1000;
        public TULocationRequestType locationRequestType = TULocationRequestType.PRIORITY_BALANCED_POWER_ACCURACY;
        public boolean runTestsOnPassiveLocationUpdate = false;
        public int locationTestDelta = 0;
    }

    public static Context getContext() {
        return context;
    }

    static void setContext(Context context) {
        TNAT_INTERNAL_Globals.context = context;
    }

    public static Configuration getConfiguration() {
        return configuration;
    }

    public static void setConfiguration(Configuration configuration) {
        TNAT_INTERNAL_Globals.configuration = configuration;
    }
}
