/*
 * Feeds the map screen. loadFor must run first, because it sets the application context and the
 * tracker source that the other methods read. Tracker fixes reach the screen through
 * locationLiveData, whose observer stores each fix in the shared MapState and dispatches an
 * Update. Results and stats load on the IO dispatcher and are dispatched afterwards. A filter
 * change updates the state, highlights its button and reloads.
 */
package mapstate

import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.raltatia.sdk.framework.TUUtilityFunctions
import items.FilterView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mvvm.MvvmViewModel
import services.DataService

/** The map screen's view model: results and stats from the results store, the location from the SDK's tracker. */
class MapViewModel(private val dataService: DataService) : MvvmViewModel<MapViewState, MapViewAction>() {
    val state = MapState()
    val locationLiveData = MutableLiveData<Location>()
    /**
     * LiveData delivers to observers on the main thread, so fixes posted by the receiver arrive
     * here on that thread.
     */
    val sourceObserver = Observer<Location> {
        state.location = it
        dispatch(MapViewState.Update(state))
    }
    lateinit var locationSource: TrackerLocationSource
        private set
    private lateinit var context: Context

    var hasPermission: Boolean
        get() = state.hasPermission
        set(value) {
            state.hasPermission = value
        }

    fun loadFor(context: Context) {
        // The application context is kept because the view model may outlive the screen's
        // activity.
        this.context = context.applicationContext
        locationSource = TrackerLocationSource(this.context, locationLiveData)
        // observeForever is not tied to a lifecycle, so the observer stays until it is removed.
        locationLiveData.observeForever(sourceObserver)
        refreshState()
        loadResults()
    }

    /** Reads the location permission, whether GPS is on, and the tracker's last fix. */
    fun refreshState() {
        state.hasPermission = TUUtilityFunctions.checkLocationPermissionAvailability(context)
        state.gpsOn = (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .isProviderEnabled(LocationManager.GPS_PROVIDER)
        TrackerLocationSource.lastLocation()?.let { state.location = it }
    }

    fun selectFilter(filterView: FilterView) {
        state.filter = filterView.filter
        perform(MapViewAction.HighlightFilter(filterView))
        loadResults()
    }

    suspend fun fetchLocation() {
        // The fix is read on the IO dispatcher, but value is set back on the caller's context,
        // which must be the main thread.
        withContext(Dispatchers.IO) { TrackerLocationSource.lastLocation() }?.let { locationLiveData.value = it }
    }

    /** Without permission the screen is asked to request it; otherwise it is shown the current state. */
    fun requestLocation() {
        refreshState()
        if (!hasPermission) perform(MapViewAction.RequestLocationPermissions) else dispatch(MapViewState.Update(state))
    }

    fun loadResults() {
        viewModelScope.launch {
            // The filter is read once before loading, so a filter chosen in the meantime starts
            // its own load.
            val filter = state.filter
            val results = withContext(Dispatchers.IO) { dataService.loadResults(filter) }
            val stats = withContext(Dispatchers.IO) { dataService.loadStats() }
            dispatch(MapViewState.Results(results))
            dispatch(MapViewState.Stats(stats))
        }
    }
}
