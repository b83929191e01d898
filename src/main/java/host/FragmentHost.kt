package host

import androidx.fragment.app.Fragment

/** The activity that hosts the pages; a page registers itself with it once its view is made. */
interface FragmentHost {
    fun registerFragment(fragment: Fragment)
}
