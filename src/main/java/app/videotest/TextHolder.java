/*
 * Serializable string wrapper. isValid is true only for a non-null, non-empty value, and
 * subclasses may override it to check more fields.
 */
package app.videotest;

import android.text.TextUtils;

import java.io.Serializable;

public class TextHolder implements Serializable
{
    public String value;

    public TextHolder(String value)
    {
        this.value = value;
    }

    public boolean isValid()
    {
        return !TextUtils.isEmpty(value);
    }
}
