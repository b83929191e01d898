package com.raltatia.sdk.framework;

/** Log levels of the SDK, each with a low and a high priority. */
public enum TUBaseLogCode {
    DEBUG(1, 2),
    INFO(3, 4),
    WARNING(5, 6),
    ERROR(7, 8);

    public final int low;
    public final int high;

    TUBaseLogCode(int low, int high) {
        this.low = low;
        this.high = high;
    }
}
