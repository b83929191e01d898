/*
 * TextHolder preset to the empty string, so isValid returns false until value is reassigned.
 */
package app.videotest;

public class EmptyTextHolder extends TextHolder
{
    public EmptyTextHolder()
    {
        super("");
    }
}
