/*
 * Builds an event's field list: the given field goes first, followed by every field VideoTest
 * derives from the player's event time, in that order.
 */
package app.videotest;

import com.google.android.exoplayer2.analytics.AnalyticsListener;

import java.util.ArrayList;

import com.raltatia.sdk.common.measurements.videotest.VideoTest;

import y7.Event;

public final class ListMerger
{
    public static void appendEventFields(ArrayList fields, Event.EventField eventField,
                               VideoTest videoTest, AnalyticsListener.EventTime eventTime)
    {
        fields.add(eventField);
        fields.addAll(videoTest.getEventFields(eventTime));
    }
}
