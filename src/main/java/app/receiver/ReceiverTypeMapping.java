/*
 * Maps each of seven receiver events, by ordinal, to a case number from 1 to 7, filled once when
 * the class is first loaded.
 */
package app.receiver;

/**
 * Switch mapping from receiver type ordinals to case indices.
 */
final public class ReceiverTypeMapping {
    /**
     * Sized by the event enum's length; any event not listed below stays 0 and matches no numbered
     * case.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[com.raltatia.sdk.data.receiver.ReceiverEvent.values().length];

    static {
        $EnumSwitchMapping$0[com.raltatia.sdk.data.receiver.ReceiverEvent.BATTERY_STATE.ordinal()] = 1;
        $EnumSwitchMapping$0[com.raltatia.sdk.data.receiver.ReceiverEvent.CALL_STATE.ordinal()] = 2;
        $EnumSwitchMapping$0[com.raltatia.sdk.data.receiver.ReceiverEvent.DEVICE_SHUTDOWN.ordinal()] = 3;
        $EnumSwitchMapping$0[com.raltatia.sdk.data.receiver.ReceiverEvent.POWER_STATE.ordinal()] = 4;
        $EnumSwitchMapping$0[com.raltatia.sdk.data.receiver.ReceiverEvent.SCREEN_STATE.ordinal()] = 5;
        $EnumSwitchMapping$0[com.raltatia.sdk.data.receiver.ReceiverEvent.RADIO_STATE.ordinal()] = 6;
        $EnumSwitchMapping$0[com.raltatia.sdk.data.receiver.ReceiverEvent.WIFI_SCAN.ordinal()] = 7;
    }
}
