/*
 * A Runnable that animates the map fragment's camera to a result item's coordinates.
 */
package runnables

import app.map.MapFragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import items.ResultItem

/** Moves the map screen's camera to a result. */
class ShowFirstResult(private val item: ResultItem, private val fragment: MapFragment) : Runnable {
    override fun run() {
        // Does nothing while the fragment's map is still null.
        fragment.mapHelper.googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(item.latitude, item.longitude), ZOOM))
    }

    companion object {
        /**
         * Map zoom level used for the camera move.
         */
        const val ZOOM = 12f
    }
}
