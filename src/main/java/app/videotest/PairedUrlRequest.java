/*
 * TextHolder that also carries a key. It is valid only when both value and key are non-null and
 * non-empty.
 */
package app.videotest;

import android.text.TextUtils;

public class PairedUrlRequest extends TextHolder
{
    public String key;

    public PairedUrlRequest(String value, String key)
    {
        super(value);
        this.key = key;
    }

    @Override
    public boolean isValid()
    {
        return !TextUtils.isEmpty(value) && !TextUtils.isEmpty(key);
    }
}
