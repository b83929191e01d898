package app.map

import android.view.View
import mapstate.MapViewAction

/** The location button refreshes the location; the no-permission overlay's button asks for the permission. */
class ButtonClickListener(private val fragment: MapFragment, private val button: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        if (button == MapFragment.LOCATION_BUTTON) fragment.refreshLocation() else fragment.handleViewAction(MapViewAction.RequestLocationPermissions)
    }
}
