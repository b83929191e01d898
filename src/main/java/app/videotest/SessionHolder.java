/*
 * Serializable wrapper that keeps a reference to an Android media-metrics PlaybackSession in a
 * public field.
 */
package app.videotest;

import java.io.Serializable;

import android.media.metrics.PlaybackSession;

public class SessionHolder implements Serializable
{
    public PlaybackSession session;

    public SessionHolder(PlaybackSession session)
    {
        this.session = session;
    }
}
