package com.raltatia.sdk.framework;

/** The SDK's placeholder values for a measurement that failed or was not taken. */
public final class T_StaticDefaultValues {
    private static final int DEFAULT_ERROR_CODE = -999999;
    private static final int DEFAULT_TEST_NOT_PERFORMED_CODE = -888888;

    private T_StaticDefaultValues() {
    }

    public static int getDefaultErrorCode() {
        return DEFAULT_ERROR_CODE;
    }

    public static int getDefaultTestNotPerformedCode() {
        return DEFAULT_TEST_NOT_PERFORMED_CODE;
    }
}
