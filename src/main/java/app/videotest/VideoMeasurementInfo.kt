/*
 * Holds one video test's results as mutable fields, which VideoTest.measure fills in at the test's
 * end. The defaults of -1, an empty string or null stay wherever a value was not set.
 */
package app.videotest

/** What a video test measured, handed to its callback's onEvent at the end (times in ms). */
class VideoMeasurementInfo {
    var duration = -1L
    var initialisationTime = -1L
    var timeToFirstFrame = -1L
    /**
     * These three hold JSON array text: recorded events, traffic samples and loading updates.
     */
    var events = ""
    var trafficEvents = ""
    var bufferingUpdatesEvents = ""
    var isNetworkChanged = false
    var bufferingCounter = -1L
    var bufferingTime = -1L
    var seekingCounter = -1L
    var seekingTime = -1L
    var platform = "UNKNOWN"
    var resource = ""
    var interfaceName: String? = null
    var ip = ""
    var host = ""
    var testDuration = 0L
    var bitrate = -1L
    var mime = ""
    var videoHeight = -1
    var videoWidth = -1
    var codec = ""
    var profile = -1
    var level = -1
    var screenInfo: String? = null
    var fullInfo: VideoFullInfo? = null
    var timeoutReason = 0
    var requestedVideoLengthMillis = -1L
    var isQualityChanged = false
    var requestedQuality: String? = null
}
