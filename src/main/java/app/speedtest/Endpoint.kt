package app.speedtest

/** A speed-test server: its name and its address. */
data class Endpoint(val name: String, val endpoint: String)
