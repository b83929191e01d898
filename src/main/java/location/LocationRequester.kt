package location

/** A call that registers location updates against a client, completing [completion] when done. */
interface LocationRequester {
    fun request(client: Any?, completion: Any?)
}
