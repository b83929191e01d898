/*
 * Gives a ViewPager2 exactly four pages, building each one as a ScreenFragment given its position,
 * 0 to 3.
 */
package pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class PagesAdapter(fragmentActivity: FragmentActivity) : FragmentStateAdapter(fragmentActivity) {
    override fun getItemCount(): Int= 4
    override fun createFragment(position: Int): Fragment {
        return ScreenFragment(position)
}
}
