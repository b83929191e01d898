/*
 * Serializable wrapper that keeps a reference to an ExoPlayer in a public field.
 */
package app.videotest;

import com.google.android.exoplayer2.ExoPlayer;

import java.io.Serializable;

public class PlayerHolder implements Serializable
{
    public ExoPlayer player;

    public PlayerHolder(ExoPlayer player)
    {
        this.player = player;
    }
}
