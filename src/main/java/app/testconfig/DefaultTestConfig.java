/*
 * A TestConfig built with zero, false or null for every argument except the last, which is
 * 0x1FFFFFFF. The nested TestType lists PING, DOWNLOAD and UPLOAD.
 */
package app.testconfig;

import speedtest.TestConfig;

public final class DefaultTestConfig extends TestConfig {
    public DefaultTestConfig() {
        super(0L, 0L, 0, 0, 0, 0L, 0L, 0.0F, false, false, false,
                0L, 0L, 0.0, 0.0, null, null, null, null,
                null, null, 0, null, 0, 0,
                null, null, 0L, 0L, 0x1FFFFFFF);
    }

    public enum TestType {
        PING,
        DOWNLOAD,
        UPLOAD
    }
}
