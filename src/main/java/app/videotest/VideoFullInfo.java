/*
 * Plain holder for summary video-quality figures: initial buffering, stalling ratio, play
 * duration, bitrate, resolution and codec identifiers. Its toString prints every field. The fields
 * start at Java's default of 0, whereas the same-named fields in VideoMeasurementResult start at
 * -1.
 */
package app.videotest;

public class VideoFullInfo
{
    public double initialBufferTime;
    public double stallingRatio;
    public double videoPlayDuration;
    public double videoBitrate;
    public int videoResolution;
    public int videoCode;
    public int videoCodeProfile;

    @Override
    public String toString()
    {
        // Doubles print in Java's default decimal form, so a zero ratio appears as 0.0.
        return "VideoFullInfo{" +
                "initialBufferTime=" + initialBufferTime +
                ", stallingRatio=" + stallingRatio +
                ", videoPlayDuration=" + videoPlayDuration +
                ", videoBitrate=" + videoBitrate +
                ", videoResolution=" + videoResolution +
                ", videoCode=" + videoCode +
                ", videoCodeProfile=" + videoCodeProfile +
                '}';
    }
}
