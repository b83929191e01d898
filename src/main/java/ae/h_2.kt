package ae

/** A scope created under an id that is already taken. */
class h_2(msg: String) : Exception(msg)
