package app.network

/** Told by the NetworkEventStabiliser when a network state has settled on a new value. */
interface NetworkEventListener {
    fun onStateChanged()
}
