/*
 * Builds one lookup table that maps each task type, by its ordinal, to a case number from 1 to 28,
 * filled once in the static initializer when the class is first used. Its numbering differs from
 * both tables in the other mapping class, so a number read here must only be matched against cases
 * written for this array.
 */
package app.core;

import app.task.TaskType;

/**
 * Switch mapping from task type ordinals to case indices.
 */
final public class TaskTypeOrdinalMapping {
    /**
     * Any type left unassigned reads 0 rather than failing, since the array is sized by the enum's
     * full length.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[TaskType.values().length];

    static {
        // For example, CORE is 1 here but 5 in the other class, and SEND_RESULTS is 20 here but 26
        // there.
        $EnumSwitchMapping$0[TaskType.CORE.ordinal()] = 1;
        $EnumSwitchMapping$0[TaskType.DAILY.ordinal()] = 2;
        $EnumSwitchMapping$0[TaskType.DOWNLOAD_SPEED.ordinal()] = 3;
        $EnumSwitchMapping$0[TaskType.LATENCY.ordinal()] = 4;
        $EnumSwitchMapping$0[TaskType.PUBLIC_IP.ordinal()] = 5;
        $EnumSwitchMapping$0[TaskType.UDP.ordinal()] = 6;
        $EnumSwitchMapping$0[TaskType.THROUGHPUT_DOWNLOAD.ordinal()] = 7;
        $EnumSwitchMapping$0[TaskType.UPLOAD_SPEED.ordinal()] = 8;
        $EnumSwitchMapping$0[TaskType.NEW_VIDEO.ordinal()] = 9;
        $EnumSwitchMapping$0[TaskType.VIDEO.ordinal()] = 10;
        $EnumSwitchMapping$0[TaskType.REFLECTION.ordinal()] = 11;
        $EnumSwitchMapping$0[TaskType.TRACEROUTE.ordinal()] = 12;
        $EnumSwitchMapping$0[TaskType.SCHEDULER_INFO.ordinal()] = 13;
        $EnumSwitchMapping$0[TaskType.THROUGHPUT_UPLOAD.ordinal()] = 14;
        $EnumSwitchMapping$0[TaskType.THROUGHPUT_SERVER_RESPONSE.ordinal()] = 15;
        $EnumSwitchMapping$0[TaskType.FLUSH_CONNECTION_INFO.ordinal()] = 16;
        $EnumSwitchMapping$0[TaskType.THROUGHPUT_ICMP.ordinal()] = 17;
        $EnumSwitchMapping$0[TaskType.WIFI_SCAN.ordinal()] = 18;
        $EnumSwitchMapping$0[TaskType.UPDATE_CONFIG.ordinal()] = 19;
        $EnumSwitchMapping$0[TaskType.SEND_RESULTS.ordinal()] = 20;
        $EnumSwitchMapping$0[TaskType.SEND_DAILY_RESULTS.ordinal()] = 21;
        $EnumSwitchMapping$0[TaskType.SEND_SINGLE_TASK_RESULT.ordinal()] = 22;
        $EnumSwitchMapping$0[TaskType.VALID_LOCATION.ordinal()] = 23;
        $EnumSwitchMapping$0[TaskType.OPTIONAL_LOCATION.ordinal()] = 24;
        $EnumSwitchMapping$0[TaskType.MANDATORY_LOCATION.ordinal()] = 25;
        $EnumSwitchMapping$0[TaskType.FRESH_LOCATION_OR_WIFI_IP.ordinal()] = 26;
        $EnumSwitchMapping$0[TaskType.TRIM_DATABASE_TABLES.ordinal()] = 27;
        $EnumSwitchMapping$0[TaskType.LOW_DATA_TRANSFER.ordinal()] = 28;
    }
}
