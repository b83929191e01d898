/*
 * Builds two lookup tables that turn a task type into a case number by indexing each array with
 * the type's ordinal. Both are filled once in the static initializer when the class is first used:
 * the first from locals read one per type, the second reusing those same locals. The tables hold
 * the same 28 types with different numbering, so a case number only means something when read back
 * with the array it came from.
 */
package app.core;

import app.task.TaskType;

/**
 * Switch mappings from task type ordinals to case indices.
 */
final public class TaskTypeMapping {
    /**
     * Sized from the enum's own length so every ordinal is a valid index; a type not assigned
     * below keeps the int default of 0, which matches no case from 1 to 28.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[TaskType.values().length];
    /**
     * Left without an initializer so the static block can assign it once, after the first table
     * has been filled.
     */
    public static final int[] $EnumSwitchMapping$1;

    static {
        // Each type is held in a local so the second table can reuse it; DOWNLOAD_SPEED gets case
        // 1, and the rest follow in the listed order up to 28.
        TaskType downloadSpeed = TaskType.DOWNLOAD_SPEED;
        $EnumSwitchMapping$0[downloadSpeed.ordinal()] = 1;
        TaskType uploadSpeed = TaskType.UPLOAD_SPEED;
        $EnumSwitchMapping$0[uploadSpeed.ordinal()] = 2;
        TaskType newVideo = TaskType.NEW_VIDEO;
        $EnumSwitchMapping$0[newVideo.ordinal()] = 3;
        TaskType video = TaskType.VIDEO;
        $EnumSwitchMapping$0[video.ordinal()] = 4;
        TaskType core = TaskType.CORE;
        $EnumSwitchMapping$0[core.ordinal()] = 5;
        TaskType daily = TaskType.DAILY;
        $EnumSwitchMapping$0[daily.ordinal()] = 6;
        TaskType udp = TaskType.UDP;
        $EnumSwitchMapping$0[udp.ordinal()] = 7;
        TaskType latency = TaskType.LATENCY;
        $EnumSwitchMapping$0[latency.ordinal()] = 8;
        TaskType publicIp = TaskType.PUBLIC_IP;
        $EnumSwitchMapping$0[publicIp.ordinal()] = 9;
        TaskType reflection = TaskType.REFLECTION;
        $EnumSwitchMapping$0[reflection.ordinal()] = 10;
        TaskType traceroute = TaskType.TRACEROUTE;
        $EnumSwitchMapping$0[traceroute.ordinal()] = 11;
        TaskType throughputDownload = TaskType.THROUGHPUT_DOWNLOAD;
        $EnumSwitchMapping$0[throughputDownload.ordinal()] = 12;
        TaskType throughputUpload = TaskType.THROUGHPUT_UPLOAD;
        $EnumSwitchMapping$0[throughputUpload.ordinal()] = 13;
        TaskType throughputServerResponse = TaskType.THROUGHPUT_SERVER_RESPONSE;
        $EnumSwitchMapping$0[throughputServerResponse.ordinal()] = 14;
        TaskType throughputIcmp = TaskType.THROUGHPUT_ICMP;
        $EnumSwitchMapping$0[throughputIcmp.ordinal()] = 15;
        TaskType schedulerInfo = TaskType.SCHEDULER_INFO;
        $EnumSwitchMapping$0[schedulerInfo.ordinal()] = 16;
        TaskType flushConnectionInfo = TaskType.FLUSH_CONNECTION_INFO;
        $EnumSwitchMapping$0[flushConnectionInfo.ordinal()] = 17;
        TaskType wifiScan = TaskType.WIFI_SCAN;
        $EnumSwitchMapping$0[wifiScan.ordinal()] = 18;
        TaskType updateConfig = TaskType.UPDATE_CONFIG;
        $EnumSwitchMapping$0[updateConfig.ordinal()] = 19;
        TaskType validLocation = TaskType.VALID_LOCATION;
        $EnumSwitchMapping$0[validLocation.ordinal()] = 20;
        TaskType optionalLocation = TaskType.OPTIONAL_LOCATION;
        $EnumSwitchMapping$0[optionalLocation.ordinal()] = 21;
        TaskType mandatoryLocation = TaskType.MANDATORY_LOCATION;
        $EnumSwitchMapping$0[mandatoryLocation.ordinal()] = 22;
        TaskType freshLocationOrWifiIp = TaskType.FRESH_LOCATION_OR_WIFI_IP;
        $EnumSwitchMapping$0[freshLocationOrWifiIp.ordinal()] = 23;
        TaskType sendDailyResults = TaskType.SEND_DAILY_RESULTS;
        $EnumSwitchMapping$0[sendDailyResults.ordinal()] = 24;
        TaskType sendSingleTaskResult = TaskType.SEND_SINGLE_TASK_RESULT;
        $EnumSwitchMapping$0[sendSingleTaskResult.ordinal()] = 25;
        TaskType sendResults = TaskType.SEND_RESULTS;
        $EnumSwitchMapping$0[sendResults.ordinal()] = 26;
        TaskType trimDatabaseTables = TaskType.TRIM_DATABASE_TABLES;
        $EnumSwitchMapping$0[trimDatabaseTables.ordinal()] = 27;
        TaskType lowDataTransfer = TaskType.LOW_DATA_TRANSFER;
        $EnumSwitchMapping$0[lowDataTransfer.ordinal()] = 28;
        // Same 28 types as the first table, but the case order differs at cases 13 to 17. For
        // example, SCHEDULER_INFO is 13 here and 16 above, and THROUGHPUT_UPLOAD is 14 here and 13
        // above. Each table only works with the switch written against it, so the tables must not
        // be merged or swapped.
        $EnumSwitchMapping$1 = new int[TaskType.values().length];
        // Cases 1 to 12 and 18 to 28 match the first table, so for those types either array
        // returns the same number.
        $EnumSwitchMapping$1[downloadSpeed.ordinal()] = 1;
        $EnumSwitchMapping$1[uploadSpeed.ordinal()] = 2;
        $EnumSwitchMapping$1[newVideo.ordinal()] = 3;
        $EnumSwitchMapping$1[video.ordinal()] = 4;
        $EnumSwitchMapping$1[core.ordinal()] = 5;
        $EnumSwitchMapping$1[daily.ordinal()] = 6;
        $EnumSwitchMapping$1[udp.ordinal()] = 7;
        $EnumSwitchMapping$1[latency.ordinal()] = 8;
        $EnumSwitchMapping$1[publicIp.ordinal()] = 9;
        $EnumSwitchMapping$1[reflection.ordinal()] = 10;
        $EnumSwitchMapping$1[traceroute.ordinal()] = 11;
        $EnumSwitchMapping$1[throughputDownload.ordinal()] = 12;
        // A lookup for SCHEDULER_INFO in the first array returns 16, which in this array's
        // numbering belongs to FLUSH_CONNECTION_INFO, so reading the wrong array sends a type to
        // another type's branch.
        $EnumSwitchMapping$1[schedulerInfo.ordinal()] = 13;
        $EnumSwitchMapping$1[throughputUpload.ordinal()] = 14;
        $EnumSwitchMapping$1[throughputServerResponse.ordinal()] = 15;
        $EnumSwitchMapping$1[flushConnectionInfo.ordinal()] = 16;
        $EnumSwitchMapping$1[throughputIcmp.ordinal()] = 17;
        $EnumSwitchMapping$1[wifiScan.ordinal()] = 18;
        $EnumSwitchMapping$1[updateConfig.ordinal()] = 19;
        $EnumSwitchMapping$1[validLocation.ordinal()] = 20;
        $EnumSwitchMapping$1[optionalLocation.ordinal()] = 21;
        $EnumSwitchMapping$1[mandatoryLocation.ordinal()] = 22;
        $EnumSwitchMapping$1[freshLocationOrWifiIp.ordinal()] = 23;
        $EnumSwitchMapping$1[sendDailyResults.ordinal()] = 24;
        $EnumSwitchMapping$1[sendSingleTaskResult.ordinal()] = 25;
        $EnumSwitchMapping$1[sendResults.ordinal()] = 26;
        $EnumSwitchMapping$1[trimDatabaseTables.ordinal()] = 27;
        // With all 28 types assigned, each table uses every number from 1 to 28 exactly once.
        $EnumSwitchMapping$1[lowDataTransfer.ordinal()] = 28;
    }
}
