/*
 * Checks that the crash reporter sends exceptions and messages to a local Sentry receiver, whose
 * DSN reaches the app through the "sdk.api_secret" system property. The receiver starts and the
 * property is set once before all tests. After all tests the property is cleared, Sentry is closed
 * and the receiver is stopped. Each test flushes Sentry before waiting for an envelope with the
 * expected text, and counts event envelopes to see how many reports went out.
 */
package app.error.sentry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.crash.CrashReporter;
import app.locator.ServiceLocator;
import io.sentry.Sentry;
import java.io.IOException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import sentryreceiver.SentryReceiver;

/** The SDK's errors go to the Sentry receiver that the API secret's DSN names. */
@RunWith(RobolectricTestRunner.class)
public class SentryErrorReporterTest {
    private static SentryReceiver receiver;

    @BeforeClass
    public static void startReceiver() throws IOException {
        receiver = new SentryReceiver();
        // The property must be set before the app starts so that Sentry is initialised from its
        // DSN; the first test checks that Sentry is already enabled.
        System.setProperty("sdk.api_secret", "{\"dsn\":\"" + receiver.dsn() + "\"}");
    }

    @AfterClass
    public static void stopReceiver() {
        System.clearProperty("sdk.api_secret");
        Sentry.close();
        receiver.stop();
    }

    @Test
    public void exceptionsAndMessagesArriveTaggedAndANullMessageIsDropped() throws Exception {
        assertTrue(Sentry.isEnabled());
        // Counting before and after separates the events this test sends from any sent earlier.
        long before = events();
        CrashReporter reporter = ServiceLocator.INSTANCE.crashReporter();
        reporter.captureException(new IllegalStateException("first failure"));
        reporter.captureMessage(null);
        reporter.captureMessage("a plain message");
        // Four calls are made, but the null message is dropped, so three events are expected
        // below.
        reporter.captureExceptionWithMessage("while parsing", new IllegalArgumentException("second failure"));
        // Flushing waits up to 5000 ms for queued events to be sent before the receiver is
        // searched.
        Sentry.flush(5000);

        String exception = receiver.awaitEnvelope("first failure", 5000);
        assertNotNull(exception);
        assertTrue(exception.contains("\"ndc_vrs\":\"82.5.4\"") && exception.contains("\"sdk_type\":\"new_sdk\""));
        assertTrue(exception.contains("java.lang.IllegalStateException") || exception.contains("IllegalStateException"));
        assertNotNull(receiver.awaitEnvelope("a plain message", 5000));
        String withMessage = receiver.awaitEnvelope("second failure", 5000);
        // The extra text is sent as "Message: " followed by the text, together with the exception.
        assertTrue(withMessage.contains("Message: while parsing"));
        assertEquals(3, events() - before);
    }

    private static long events() {
        // Only envelopes that contain an event item are counted.
        return receiver.envelopes().stream().filter(e -> e.contains("\"type\":\"event\"")).count();
    }

    @Test
    public void aConfigThatFailsToParseIsReportedWithItsText() throws Exception {
        // Text that does not parse as a config is reported as a message that quotes the text.
        ServiceLocator.INSTANCE.backConfigTask().handleConfig("not a config");
        Sentry.flush(5000);
        assertNotNull(receiver.awaitEnvelope("Message: Unable to initialise config: not a config", 5000));
    }

    @Test
    public void withoutADsnNothingIsInitialisedAndReportingIsSilent() {
        Sentry.close();
        System.clearProperty("sdk.api_secret");
        try {
            // Restarting with no secret set leaves Sentry disabled.
            ServiceLocator.start(RuntimeEnvironment.getApplication());
            assertFalse(Sentry.isEnabled());
            CrashReporter reporter = ServiceLocator.INSTANCE.crashReporter();
            // Neither a JSON object without a dsn nor text that is not JSON turns Sentry on, and
            // the captures that follow must not throw.
            reporter.initSentry("{}");
            reporter.initSentry("no secret at all");
            assertFalse(Sentry.isEnabled());
            reporter.captureException(new IllegalStateException("unseen"));
            reporter.captureMessage("unseen");
        } finally {
            // The property is restored even when an assertion fails.
            System.setProperty("sdk.api_secret", "{\"dsn\":\"" + receiver.dsn() + "\"}");
        }
    }
}
