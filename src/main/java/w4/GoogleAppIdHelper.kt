package w4

import android.content.Context
import android.content.res.Resources

/**
 * Reads a string resource by name (the google_app_id lookup of AppUtils.getGoogleAppId).
 */
object GoogleAppIdHelper {
    /** The package whose resources hold the value: the app's own. */
    @JvmStatic
    fun getDefault(context: Context): String? = context.packageName

    /** The string named [name] in [packageName]'s resources, or null when there is none. */
    @JvmStatic
    fun lookup(name: String, resources: Resources, packageName: String?): String? {
        val id = resources.getIdentifier(name, "string", packageName)
        return if (id == 0) null else resources.getString(id)
    }
}
