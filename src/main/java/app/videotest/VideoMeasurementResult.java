/*
 * Mutable record of one video test's outcome, filled in field by field and printed by toString as
 * one labelled line per value. Most numeric fields default to -1 and most strings to empty. The
 * exceptions are testDuration and timeoutReason at 0, the two change flags at false, platform at
 * UNKNOWN, and interfaceName, qualityLabel, requestedQuality and screenInfo at null.
 */
package app.videotest;

public class VideoMeasurementResult
{
    /**
     * Defaults to -1, like the other timing and counter fields below it, rather than 0.
     */
    public long initialisationTime = -1;


    public long timeToFirstFrame = -1;
    public long bufferingTime = -1;
    public long bufferingCounter = -1;
    public long seekingTime = -1;
    public long seekingCounter = -1;
    public String events = "";
    public String trafficEvents = "";
    public String bufferingUpdatesEvents = "";
    public String platform = "UNKNOWN";
    /**
     * Null by default; StringBuilder prints a null as the text null.
     */
    public String interfaceName;
    public String resource = "";
    public long duration = -1;
    /**
     * Starts false and is not derived from any other field here.
     */
    public boolean isNetworkChanged = false;
    public String ip = "";
    public String host = "";
    /**
     * Starts at 0, unlike duration and the other timings, which start at -1.
     */
    public long testDuration = 0;
    public long bitrate = -1;
    public String mime = "";
    public int videoHeight = -1;
    public int videoWidth = -1;
    public String codec = "";
    public int profile = -1;
    public int level = -1;
    /**
     * These three doubles share names with VideoFullInfo's fields but start at -1 instead of 0.
     */
    public double initialBufferTime = -1;
    public double stallingRatio = -1;
    public double videoPlayDuration = -1;
    public int videoResolution = -1;
    public int videoCode = -1;
    public int videoCodeProfile = -1;
    /**
     * Defaults to 0. The timeout starters in this package give VideoTest.timeoutReason the codes 1
     * for loading, 2 for buffering and 4 for the global limit.
     */
    public int timeoutReason = 0;
    public String qualityLabel;
    public long requestedVideoLengthMillis = -1;
    public boolean isQualityChanged = false;
    public String requestedQuality;
    public String screenInfo;

    @Override
    public String toString()
    {
        // The leading newline puts the whole block on its own lines in a log.
        final StringBuilder sb = new StringBuilder("\nVideoMeasurementResult{");
        sb.append("\n  mInitialisationTime = ").append(initialisationTime);
        sb.append("\n  mTimeToFirstFrame = ").append(timeToFirstFrame);
        sb.append("\n  mBufferingTime = ").append(bufferingTime);
        sb.append("\n  mBufferingCounter = ").append(bufferingCounter);
        sb.append("\n  mSeekingTime = ").append(seekingTime);
        sb.append("\n  mSeekingCounter = ").append(seekingCounter);
        sb.append("\n  mEvents = '").append(events).append('\'');
        // Only the printout is shortened: text longer than 100 characters shows its first 100, so
        // a 250-character string prints 100, while the field keeps all 250.
        String logTrafficEvents = trafficEvents.length() > 100 ? trafficEvents.substring(0, 100) : trafficEvents;
        sb.append("\n  mTrafficEvents = '").append(logTrafficEvents).append('\'');
        sb.append("\n  mBufferingUpdatesEvents = '").append(bufferingUpdatesEvents).append('\'');
        sb.append("\n  mPlatform = '").append(platform).append('\'');
        sb.append("\n  mInterface = '").append(interfaceName).append('\'');
        sb.append("\n  mResource = '").append(resource).append('\'');
        sb.append("\n  mDuration = ").append(duration);
        sb.append("\n  mIsNetworkChanged = ").append(isNetworkChanged);
        sb.append("\n  mIp = '").append(ip).append('\'');
        sb.append("\n  mHost = '").append(host).append('\'');
        // From here on, numbers are also wrapped in single quotes, unlike the counters above.
        sb.append("\n  mTestDuration = '").append(testDuration).append('\'');
        sb.append("\n  mBitrate = '").append(bitrate).append('\'');
        sb.append("\n  mMime = '").append(mime).append('\'');
        sb.append("\n  mVideoHeight = '").append(videoHeight).append('\'');
        sb.append("\n  mVideoWidth = '").append(videoWidth).append('\'');
        sb.append("\n  mCodec = '").append(codec).append('\'');
        sb.append("\n  mProfile = '").append(profile).append('\'');
        sb.append("\n  mLevel = '").append(level).append('\'');
        sb.append("\n  mInitialBufferTime = '").append(initialBufferTime).append('\'');
        sb.append("\n  mStallingRatio = '").append(stallingRatio).append('\'');
        sb.append("\n  mVideoPlayDuration = '").append(videoPlayDuration).append('\'');
        sb.append("\n  mVideoResolution = '").append(videoResolution).append('\'');
        sb.append("\n  mVideoCode = '").append(videoCode).append('\'');
        sb.append("\n  mVideoCodeProfile = '").append(videoCodeProfile).append('\'');
        sb.append("\n  mTimeoutReason = '").append(timeoutReason).append('\'');
        sb.append("\n  mRequestedVideoLengthMillis = '").append(requestedVideoLengthMillis).append('\'');
        sb.append("\n  mIsQualityChanged = '").append(isQualityChanged).append('\'');
        sb.append("\n  mRequestedQuality = '").append(requestedQuality).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
