package mvvm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import pub.devrel.easypermissions.EasyPermissions

/**
 * A screen: its layout, its view model's states and actions handed to the view while the view
 * exists, and permission results handed on to the screen's permission callbacks.
 */
abstract class BaseFragment : Fragment() {

    abstract fun getLayoutId(): Int

    abstract fun onDataLoadStarted()

    abstract fun onDataLoadFinished()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        @Suppress("UNCHECKED_CAST")
        val mvvmView = this as? MvvmView<Any, Any?> ?: return
        val viewModel = mvvmView.viewModel
        // States that came while the view was stopped are rendered once it starts, each kind's latest.
        viewModel.viewStates.observe(viewLifecycleOwner) { viewModel.takeStates().forEach(mvvmView::render) }
        viewModel.viewActions.observe(viewLifecycleOwner) { action ->
            if (action != null) {
                // An action is carried out once, not again when the view is made anew.
                viewModel.viewActions.value = null
                mvvmView.handleViewAction(action)
            }
        }
        viewModel.loading.observe(viewLifecycleOwner) { if (it) onDataLoadStarted() else onDataLoadFinished() }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        @Suppress("DEPRECATION")
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }
}
