/*
 * Declares a static instance field of its own type, not initialized in this class.
 */
package app.videotest;

public class SingletonHolder
{
    public static SingletonHolder instance;
}
