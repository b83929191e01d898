package services

import maps.ResultsFilter
import mapstate.MapStats
import store.ResultsDatabase
import store.ResultsQueries

/** Reads the map's results and top stats from the results store. */
class DataService(private val store: ResultsDatabase) {

    fun loadResults(filter: ResultsFilter.Type) = ResultsFilter.apply(all(), filter)

    /** Places are the distinct spots, to about 100 m; percent is the share of tests on a cellular network. */
    fun loadStats(): MapStats {
        val items = all()
        val places = items.map { Math.round(it.latitude * 1000) to Math.round(it.longitude * 1000) }.toSet().size
        val percent = if (items.isEmpty()) 0f else items.count { it.isCellular }.toFloat() / items.size
        return MapStats(items.size, places, percent)
    }

    private fun all() = store.run { open(); ResultsQueries.findAll(database) }
}
