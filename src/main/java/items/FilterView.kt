package items

import android.widget.TextView
import maps.ResultsFilter

/** A filter button of the map screen and the results filter it picks. */
class FilterView(val button: TextView, val filter: ResultsFilter.Type)
