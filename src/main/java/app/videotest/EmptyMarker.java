/*
 * Stateless class with only a no-argument constructor and no fields.
 */
package app.videotest;

public class EmptyMarker
{
    public EmptyMarker()
    {
    }
}
