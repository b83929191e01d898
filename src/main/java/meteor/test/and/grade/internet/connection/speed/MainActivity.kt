/*
 * Shows the main layout and gives its ViewPager2 a PagesAdapter built on this activity; as a
 * FragmentHost it keeps every fragment passed to registerFragment in registeredFragments.
 */
package meteor.test.and.grade.internet.connection.speed

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import host.FragmentHost
import pager.PagesAdapter

/** The launcher activity: the four pages in a ViewPager2. */
class MainActivity : FragmentActivity(), FragmentHost {

    val registeredFragments = ArrayList<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<ViewPager2>(R.id.pager).adapter = PagesAdapter(this)
    }

    override fun registerFragment(fragment: Fragment) {
        // A plain append: registering a fragment twice stores it twice, and nothing here removes
        // entries.
        registeredFragments.add(fragment)
    }
}
