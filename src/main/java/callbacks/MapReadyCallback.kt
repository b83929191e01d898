package callbacks

import app.map.MapFragment
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback

/** Hands the ready map to the map screen's map helper, and has the results marked on it. */
class MapReadyCallback(private val fragment: MapFragment) : OnMapReadyCallback {
    override fun onMapReady(googleMap: GoogleMap) {
        fragment.mapHelper.googleMap = googleMap
        fragment.viewModel.loadResults()
    }
}
