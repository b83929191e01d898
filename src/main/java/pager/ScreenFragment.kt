/*
 * Shows one page of the pager. The no-argument constructor lets the system recreate the page, and
 * the position constructor stores the page index in arguments. onCreateView reads the index back
 * to pick the title and layout, and onViewCreated adds a MapFragment on page 2.
 */
package pager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.map.MapFragment
import meteor.test.and.grade.internet.connection.speed.R
import screens.ScreenPage

/** One of the pager's four pages, titled from its ScreenPage. */
class ScreenFragment() : Fragment() {

    /**
     * The position is kept in arguments, not in a field, so it survives recreation through the
     * no-argument constructor.
     */
    constructor(position: Int) : this() {
        arguments = Bundle().apply { putInt(POSITION, position) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val position = requireArguments().getInt(POSITION)
        // position indexes R.array.page_titles, so it must be below that array's length or this
        // throws.
        val page = ScreenPage(resources.getStringArray(R.array.page_titles)[position], position)
        // Page 0 uses the speed layout and every other page uses the screen layout. Both must
        // contain page_title, and the one used for page 2 must also contain page_root.
        val view = inflater.inflate(if (position == 0) R.layout.page_speed else R.layout.page_screen, container, false)
        view.findViewById<TextView>(R.id.page_title).text = page.title
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The "Map and stats" page hosts the map screen.
        if (requireArguments().getInt(POSITION) == MAP_PAGE && savedInstanceState == null) {
            // This is skipped on restore because the child manager brings the MapFragment back
            // itself; adding it again would put a second one on the page.
            childFragmentManager.beginTransaction().add(R.id.page_root, MapFragment()).commit()
        }
    }

    private companion object {
        const val POSITION = "position"
        const val MAP_PAGE = 2
    }
}
