package app.map

import android.graphics.Color
import android.view.View
import items.FilterView

/** Picks the filter of the button at [position]; the other buttons lose their highlight. */
class FilterClickListener(
    private val fragment: MapFragment,
    private val filters: ArrayList<FilterView>,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        filters.forEach {
            it.button.background = null
            it.button.setTextColor(Color.WHITE)
        }
        fragment.viewModel.selectFilter(filters[position])
    }
}
