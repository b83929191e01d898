package app.map

import android.view.View
import mapstate.MapViewAction

/** The location button (0) refreshes the location; the no-permission overlay's button (1) asks for the permission. */
class ButtonClickListener(private val fragment: MapFragment, private val button: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        if (button == 0) fragment.refreshLocation() else fragment.handleViewAction(MapViewAction.RequestLocationPermissions)
    }
}
