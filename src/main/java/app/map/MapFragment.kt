/*
 * Shows a map of stored test results with filter buttons, summary statistics and location or
 * permission banners, driven by MapViewModel states and actions. The view model emits MapViewState
 * values that render() turns into markers, stats text or banner visibility, and MapViewAction
 * values that handleViewAction() turns into a permission request or a highlighted filter. A
 * MapView is created in onCreateView, attached to its container only between onResume and onPause,
 * and receives each fragment lifecycle call in turn. The injected MapHelper holds the GoogleMap
 * and markers, which onDestroyView clears so that the next view asks for a new map.
 */
package app.map

import android.Manifest
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.viewModelScope
import androidx.viewbinding.ViewBindings

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.floatingactionbutton.FloatingActionButton

import kotlinx.coroutines.launch

import java.util.Locale

import kotlin.math.roundToLong

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

import app.core.TaskFactory
import mapstate.MapViewModel
import mapstate.MapViewAction
import mapstate.MapViewState
import items.ResultItem
import items.FilterView
import app.ui.LayoutTopStatsBinding
import datetime.LayoutGpsSwitchedOnBinding
import app.errors.ObjectHolder
import maps.MapHelper
import maps.ResultsFilter
import services.DataService
import store.ResultsQueries
import mvvm.BaseFragment
import mvvm.MvvmView
import pub.devrel.easypermissions.EasyPermissions as PermissionHelper
import callbacks.MapReadyCallback
import host.FragmentHost
import analytics.Analytics
import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.R
import pub.devrel.easypermissions.PermissionRequest
import runnables.ShowFirstResult

/**
 * Gets its state from the view model, builds its views by hand into a TaskFactory binding, and
 * receives location permission results through the PermissionHelper callbacks.
 */
class MapFragment : BaseFragment(), MvvmView<MapViewState, MapViewAction>, PermissionHelper.PermissionCallbacks {

    private val layoutId = R.layout.fragment_map
    override val viewModel: MapViewModel by viewModel()
    val mapHelper: MapHelper by inject()
    private val dataService: DataService by inject()
    /**
     * Posts the delayed first-result display, on the looper of the thread that constructs the
     * fragment.
     */
    private val handler = Handler()
    /**
     * Set in onCreateView and cleared in onDestroyView; every binding!! use between those calls
     * relies on the view still existing.
     */
    private var binding: TaskFactory? = null
    /**
     * Created with the view and destroyed with it; it is in the container only while the fragment
     * is resumed.
     */
    private var mapView: MapView? = null
    /**
     * Filled in onViewCreated in the order ALL, BEST, WORST; render() searches it for the current
     * filter, so it must be set before any Update state arrives.
     */
    private lateinit var filters: ArrayList<FilterView>
    private lateinit var shakeAnimation: Animation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loaded here, before any view exists, because revealView plays it whenever a banner that
        // is already visible is revealed again.
        shakeAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.anim_shake)
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so the root's layout params come from the layout itself and
        // not from a container.
        val root = inflater.inflate(R.layout.fragment_map, null, false)

        // A required view missing from the layout fails with its resource name
        fun missingView(view: View, id: Int) =
            NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // Find and set layout components
        val fab = ViewBindings.findChildViewById<FloatingActionButton>(root, R.id.fabLocation)
            ?: throw missingView(root, R.id.fabLocation)
        // Each required child is looked up and checked at once, so a layout without it fails here
        // with its resource name instead of failing later in a listener.
        val filterButtons = ViewBindings.findChildViewById<LinearLayout>(root, R.id.filter_buttons)
            ?: throw missingView(root, R.id.filter_buttons)
        val layoutGpsSwitchedOn = ViewBindings.findChildViewById<View>(root, R.id.layoutGpsSwitchedOn)
            ?: throw missingView(root, R.id.layoutGpsSwitchedOn)
        // The included GPS and no-permission layouts get their own bindings, which the TaskFactory
        // then holds.
        val gpsSwitchedOn = LayoutGpsSwitchedOnBinding.bind(layoutGpsSwitchedOn)
        val layoutNoPermission = ViewBindings.findChildViewById<View>(root, R.id.layoutNoPermission)
            ?: throw missingView(root, R.id.layoutNoPermission)
        val noPermission = ObjectHolder.bind(layoutNoPermission)
        val viewTopStats = ViewBindings.findChildViewById<View>(root, R.id.layoutTopStats)
            ?: throw missingView(root, R.id.layoutTopStats)
        // The top stats binding is built from children of the top stats layout, whose root must be
        // a ConstraintLayout or the cast throws.
        val topStats = LayoutTopStatsBinding(
            viewTopStats as ConstraintLayout, // Root
            ViewBindings.findChildViewById<TextView>(viewTopStats, R.id.tvTopStatsPercentCellLabel)
                ?: throw missingView(viewTopStats, R.id.tvTopStatsPercentCellLabel),
            ViewBindings.findChildViewById<TextView>(viewTopStats, R.id.tvTopStatsPercentCellValue)
                ?: throw missingView(viewTopStats, R.id.tvTopStatsPercentCellValue),
            ViewBindings.findChildViewById<TextView>(viewTopStats, R.id.tvTopStatsPercentWifiLabel)
                ?: throw missingView(viewTopStats, R.id.tvTopStatsPercentWifiLabel),
            ViewBindings.findChildViewById<TextView>(viewTopStats, R.id.tvTopStatsPercentWifiValue)
                ?: throw missingView(viewTopStats, R.id.tvTopStatsPercentWifiValue),
            ViewBindings.findChildViewById<TextView>(viewTopStats, R.id.tvTopStatsPlacesLabel)
                ?: throw missingView(viewTopStats, R.id.tvTopStatsPlacesLabel),
            ViewBindings.findChildViewById<TextView>(viewTopStats, R.id.tvTopStatsPlacesValue)
                ?: throw missingView(viewTopStats, R.id.tvTopStatsPlacesValue),
            ViewBindings.findChildViewById<TextView>(viewTopStats, R.id.tvTopStatsTestsLabel)
                ?: throw missingView(viewTopStats, R.id.tvTopStatsTestsLabel),
            ViewBindings.findChildViewById<TextView>(viewTopStats, R.id.tvTopStatsTestsValue)
                ?: throw missingView(viewTopStats, R.id.tvTopStatsTestsValue)
        )

        // Gathers every view the fragment uses; the root must be a RelativeLayout.
        binding = TaskFactory(
            root as RelativeLayout,
            fab,
            filterButtons,
            gpsSwitchedOn,
            noPermission,
            topStats,
            ViewBindings.findChildViewById<LinearLayoutCompat>(root, R.id.mapContainerLayout)
                ?: throw missingView(root, R.id.mapContainerLayout),
            ViewBindings.findChildViewById<View>(root, R.id.statsDivider)
                ?: throw missingView(root, R.id.statsDivider),
            ViewBindings.findChildViewById<TextView>(root, R.id.tvAllResults)
                ?: throw missingView(root, R.id.tvAllResults),
            ViewBindings.findChildViewById<TextView>(root, R.id.tvBestResult)
                ?: throw missingView(root, R.id.tvBestResult),
            ViewBindings.findChildViewById<TextView>(root, R.id.tvMapHeader)
                ?: throw missingView(root, R.id.tvMapHeader),
            ViewBindings.findChildViewById<TextView>(root, R.id.tvWorstResult)
                ?: throw missingView(root, R.id.tvWorstResult)
        )

        // Built in code, not in the layout; onCreate with the saved state has to come before any
        // other MapView lifecycle call.
        mapView = MapView(requireContext())
        mapView?.onCreate(savedInstanceState)

        return binding!!.root
    }

    override fun getLayoutId() = layoutId

    override fun onDataLoadStarted() {}

    override fun onDataLoadFinished() {}

    override fun onDestroyView() {
        // Releases the location source and removes the observer before the view goes, so no
        // location update reaches a destroyed view.
        with(viewModel) {
            locationSource.release()
            locationLiveData.removeObserver(sourceObserver)
        }
        mapHelper.markers?.clear()
        mapHelper.googleMap?.clear()
        // Setting the map to null makes the next onViewCreated call getMapAsync again.
        mapHelper.googleMap = null
        mapView?.onDestroy()
        mapView = null
        binding = null
        super.onDestroyView()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView?.onLowMemory()
    }

    override fun onPause() {
        mapView?.onPause()
        // Detached on pause and attached again on resume, so one MapView goes in and out of the
        // container without being built twice.
        binding!!.mapContainerLayout.removeView(mapView)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        binding!!.mapContainerLayout.addView(mapView)
        mapView?.onResume()

        // On each resume the permission and GPS state is read again, an Update is rendered and
        // loading is turned off, so settings changed outside the app show up here.
        viewModel.apply {
            refreshState()
            dispatch(MapViewState.Update(state))
            setLoading(false)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView?.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        mapView?.onStart()
    }

    override fun onStop() {
        mapView?.onStop()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Find map component
        if (mapHelper.googleMap == null) mapView?.getMapAsync(MapReadyCallback(this))

        // Set up the filter buttons
        val filterViews = arrayOf(
            FilterView(binding!!.taskNetworkStatsCollectorFactory as TextView, ResultsFilter.Type.ALL),
            FilterView(binding!!.taskStatsRepository as TextView, ResultsFilter.Type.BEST),
            FilterView(binding!!.locationRepository as TextView, ResultsFilter.Type.WORST)
        )
        filters = ArrayList(filterViews.toList())
        // Each listener gets the whole list and its own index, so a click knows which filter was
        // chosen and what the others are.
        filters.forEachIndexed { index, filter ->
            filter.button.isClickable = true
            filter.button.setOnClickListener(FilterClickListener(this, filters, index))
        }

        (binding!!.scheduleConfigMapper as ObjectHolder).noPermissionMessage.text = resources.getText(R.string.message_no_permission)
        (binding!!.scheduleConfigMapper as ObjectHolder).noPermissionButton.setOnClickListener(ButtonClickListener(this, TO_SETTINGS_BUTTON))
        (binding!!.jobResultRepository as LayoutGpsSwitchedOnBinding).gpsMessage.text = resources.getText(R.string.map_no_gps_message)
        // TO_SETTINGS_BUTTON and LOCATION_BUTTON tell ButtonClickListener which of the two buttons
        // was pressed.
        binding!!.fab.setOnClickListener(ButtonClickListener(this, LOCATION_BUTTON))

        // Loading starts only after all views and listeners are set, so any state it yields finds
        // them ready.
        viewModel.loadFor(requireContext())

        (context as FragmentHost?)?.registerFragment(this)
    }

    /**
     * Each state changes only its own part of the screen: markers for Results, numbers for Stats,
     * banners, camera and filter style for Update.
     */
    override fun render(viewState: MapViewState) {
        when (viewState) {
            is MapViewState.Results -> {
                // Old markers are removed before the new list is drawn, so markers never build up
                // across Results states.
                mapHelper.apply {
                    markers?.clear()
                    googleMap?.clear()
                }

                // Counts down as items are added, so each item gets the number of items after it:
                // with three items the markers get 2, 1 and 0.
                var remain = viewState.items.size
                var firstResult: ResultItem? = null

                viewState.items.forEach { item ->
                    if (firstResult == null) {
                        firstResult = item
                    }

                    remain--

                    val store = Application.resultsStore()
                    store.open()
                    // Only items that the results store still finds get a marker; the remaining
                    // count drops for every item either way.
                    if (ResultsQueries.find(store.database, item) != null) {
                        mapHelper.addMarker(item, remain.toFloat())
                    }
                }

                // The first item is shown after 300 ms on the handler, even if it had no marker.
                firstResult?.apply { handler.postDelayed(ShowFirstResult(this, this@MapFragment), 300) }
            }
            is MapViewState.Stats -> {
                viewState.data.apply {
                    binding!!.topStats.apply {
                        testsValue.setTopStat(String.format(
                            Locale.US,
                            "%d",
                            tests.toLong()
                        ))
                        placesValue.setTopStat(String.format(
                            Locale.US,
                            "%d",
                            places.toLong()
                        ))
                        // Wifi share is the rest of the cell share when there are tests, else
                        // zero: percent 0.25 gives 25% cell and 75% wifi; no tests gives 0% wifi.
                        val wifiPercent = if (tests > 0) 1 - percent else 0f
                        percentCellValue.setTopStat((percent * 100).roundToLong().toString() + "%")
                        percentWifiValue.setTopStat((wifiPercent * 100).roundToLong().toString() + "%")
                    }
                }

            }
            is MapViewState.Update -> {
                viewState.data.apply {
                    // Missing permission outranks GPS: without permission only the no-permission
                    // banner shows, with permission but GPS off only the GPS banner shows,
                    // otherwise both are hidden.
                    if (!hasPermission) {
                        (binding!!.jobResultRepository as LayoutGpsSwitchedOnBinding).root.visibility = View.GONE
                        revealView((binding!!.scheduleConfigMapper as ObjectHolder).root)
                    } else if (!gpsOn) {
                        (binding!!.scheduleConfigMapper as ObjectHolder).root.visibility = View.GONE
                        revealView((binding!!.jobResultRepository as LayoutGpsSwitchedOnBinding).root)
                    } else {
                        (binding!!.scheduleConfigMapper as ObjectHolder).root.visibility = View.GONE
                        (binding!!.jobResultRepository as LayoutGpsSwitchedOnBinding).root.visibility = View.GONE
                    }

                    // Update map location if known
                    location?.let {
                        with(mapHelper) {
                            val position = LatLng(it.latitude, it.longitude)
                            googleMap?.apply {
                                // The camera moves only when ShowFirstResult.ZOOM is within the
                                // map's maximum zoom level; otherwise the location is ignored.
                                if (ShowFirstResult.ZOOM <= maxZoomLevel) animateCamera(CameraUpdateFactory.newLatLngZoom(position, ShowFirstResult.ZOOM))
                            }
                        }
                    }

                    // Set button style
                    val selectedFilter = filters.first { it.filter == filter }
                    // first throws NoSuchElementException if no button matches the state's filter.
                    highlightFilter(selectedFilter)
                }
            }
        }
    }

    /**
     * Sets a top stat value through one helper used by all the stat fields.
     */
    fun TextView.setTopStat(text: String) {
        setText(text)
    }

    override fun handleViewAction(viewAction: MapViewAction) {
        when (viewAction) {
            // The permission request comes from the view model as an action, not from a direct
            // call.
            MapViewAction.RequestLocationPermissions -> onRequestLocationPermissions()
            is MapViewAction.HighlightFilter -> highlightFilter(viewAction.filter)
        }
    }

    private fun onRequestLocationPermissions() {
        val permissions = arrayListOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        ).toTypedArray()
        // Asks for coarse and fine location together with a rationale dialog; the answer comes
        // back with LOCATION_PERMISSION_REQUEST_CODE in the two callbacks below.
        PermissionHelper.requestPermissions(
            PermissionRequest.Builder(this, LOCATION_PERMISSION_REQUEST_CODE, *permissions)
                .setRationale(R.string.missing_location_permissions_rationale_label)
                .setTheme(R.style.AlertDialogCustom)
                .build()
        )
    }

    override fun onPermissionsGranted(requestCode: Int, permissions: List<String>) {
        // Results for other request codes are ignored.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            viewModel.refreshState()

            permissions.forEach {
                // Logs one event per granted permission, with the prefix removed and the rest
                // lowercased: android.permission.ACCESS_FINE_LOCATION becomes
                // access_fine_location.
                Analytics.trackEvent(
                    "map_and_stats_fragment",
                    it.replace("android.permission.", "").lowercase(Locale.US),
                    "allow_permission"
                )
            }

            viewModel.apply {
                dispatch(MapViewState.Update(state))
                setLoading(false)
            }
        }
    }

    override fun onPermissionsDenied(requestCode: Int, permissions: List<String>) {
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            viewModel.apply {
                // The flag is cleared before refreshState so that the rebuilt state shows the
                // no-permission banner.
                hasPermission = false
                refreshState()

                permissions.forEach {

                    Analytics.trackEvent(
                        "map_and_stats_fragment",
                        it.replace("android.permission.", "").lowercase(Locale.US),
                        "deny_permission"
                    )
                }

                dispatch(MapViewState.Update(state))
            }
        }
    }

    fun refreshLocation() {
        viewModel.apply {
            // launch returns at once, so requestLocation runs without waiting for fetchLocation to
            // finish.
            viewModelScope.launch {
                fetchLocation()
            }
            requestLocation()
        }
    }

    /**
     * Sets the selected look on the given button only; the other buttons keep their style.
     */
    fun highlightFilter(selectedFilter: FilterView) {
        selectedFilter.button.apply {
            setBackgroundResource(R.drawable.button_white_toggle_selected)
            setTextColor(resources.getColor(R.color.filter_selected_text_color))
        }
    }

    fun revealView(shownView: View) {
        // A banner that is already visible shakes to draw the eye; a hidden one is simply made
        // visible.
        if (shownView.visibility == View.VISIBLE) {
            shownView.startAnimation(shakeAnimation)
        } else {
            shownView.visibility = View.VISIBLE
        }
    }

    companion object {
        /**
         * JvmField exposes the value to Java as a static field, not through a getter.
         */
        @JvmField
        val INITIAL_VALUE = 0
        /**
         * Matched in both permission callbacks to tell this request apart from others.
         */
        private const val LOCATION_PERMISSION_REQUEST_CODE = 2402
        const val TO_SETTINGS_BUTTON = 1
        const val LOCATION_BUTTON = 0
    }
}
