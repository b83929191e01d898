package maps

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import items.ResultItem

/** The map of the map screen, once it is ready, and the result markers on it. */
class MapHelper {
    var googleMap: GoogleMap? = null
    var markers: MutableList<Marker>? = null

    /** Marks a result; a marker with a higher z-index is drawn over those below it. */
    fun addMarker(item: ResultItem, zIndex: Float) {
        val marker = googleMap?.addMarker(
            MarkerOptions().position(LatLng(item.latitude, item.longitude)).title(item.label).zIndex(zIndex)
        ) ?: return
        (markers ?: ArrayList<Marker>().also { markers = it }).add(marker)
    }
}
