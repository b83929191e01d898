package mapstate

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import com.raltatia.sdk.framework.TUGooglePlayLocationServices
import com.raltatia.sdk.framework.TUSDKCallbacks

/** Hands the SDK location tracker's fixes to [locations] as the tracker announces them, until released. */
class TrackerLocationSource(private val context: Context, private val locations: MutableLiveData<Location>) : BroadcastReceiver() {

    init {
        ContextCompat.registerReceiver(
            context, this, IntentFilter(TUSDKCallbacks.getLocationChangedAction()), ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    override fun onReceive(context: Context, intent: Intent) {
        lastLocation()?.let { locations.postValue(it) }
    }

    fun release() = context.unregisterReceiver(this)

    companion object {
        /** The tracker's last fix, or null while it has none. */
        fun lastLocation(): Location? =
            if (TUGooglePlayLocationServices.isLocationAvailable()) TUGooglePlayLocationServices.getLastKnownLocation() else null
    }
}
