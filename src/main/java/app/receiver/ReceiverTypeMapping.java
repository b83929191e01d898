package app.receiver;

/**
 * Switch mapping from receiver type ordinals to case indices.
 */
final public class ReceiverTypeMapping {
    /**
     * Indexed by ReceiverType ordinal and holds case numbers 1 to 7. Any type not listed keeps
     * Java's default 0, so a switch reading this table takes its default branch.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[com.raltatia.sdk.data.receiver.ReceiverType.values().length];

    static {
        $EnumSwitchMapping$0[com.raltatia.sdk.data.receiver.ReceiverType.BATTERY_STATE.ordinal()] = 1;
        $EnumSwitchMapping$0[com.raltatia.sdk.data.receiver.ReceiverType.CALL_STATE.ordinal()] = 2;
        $EnumSwitchMapping$0[com.raltatia.sdk.data.receiver.ReceiverType.DEVICE_SHUTDOWN.ordinal()] = 3;
        $EnumSwitchMapping$0[com.raltatia.sdk.data.receiver.ReceiverType.POWER_STATE.ordinal()] = 4;
        $EnumSwitchMapping$0[com.raltatia.sdk.data.receiver.ReceiverType.SCREEN_STATE.ordinal()] = 5;
        $EnumSwitchMapping$0[com.raltatia.sdk.data.receiver.ReceiverType.RADIO_STATE.ordinal()] = 6;
        $EnumSwitchMapping$0[com.raltatia.sdk.data.receiver.ReceiverType.WIFI_SCAN.ordinal()] = 7;
    }
}
