/*
 * Holds the overlay's root view and its gpsMessage text view; bind looks the text view up among
 * the root's children and fails at once when the layout lacks it.
 */
package datetime

import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBindings
import meteor.test.and.grade.internet.connection.speed.R

/** The views of the map screen's GPS-off overlay. */
class LayoutGpsSwitchedOnBinding(val root: View, val gpsMessage: TextView) {
    companion object {
        @JvmStatic
        fun bind(view: View): LayoutGpsSwitchedOnBinding {
            // The thrown NullPointerException names the missing resource id.
            val gpsMessage = ViewBindings.findChildViewById<TextView>(view, R.id.gpsMessage)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.gpsMessage))
            return LayoutGpsSwitchedOnBinding(view, gpsMessage)
        }
    }
}
