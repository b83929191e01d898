package mapstate

import items.FilterView

/** What the map screen's view model asks the screen to do. */
sealed class MapViewAction {
    object RequestLocationPermissions : MapViewAction()
    class HighlightFilter(val filter: FilterView) : MapViewAction()
}
