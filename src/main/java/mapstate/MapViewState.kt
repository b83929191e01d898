package mapstate

import android.location.Location
import items.ResultItem
import maps.ResultsFilter

/** What the map screen shows: the result markers, the top stats, or the overlays, camera and filter. */
sealed class MapViewState {
    class Results(val items: List<ResultItem>) : MapViewState()
    class Stats(val data: MapStats) : MapViewState()
    class Update(val data: MapState) : MapViewState()
}

/** The top stats: tests, places, and the share of tests on a cellular network (0..1). */
class MapStats(val tests: Int, val places: Int, val percent: Float)

/** Permission, GPS, the device location if known, and the chosen filter. */
class MapState(
    var hasPermission: Boolean = false,
    var gpsOn: Boolean = false,
    var location: Location? = null,
    var filter: ResultsFilter.Type = ResultsFilter.Type.ALL
)
