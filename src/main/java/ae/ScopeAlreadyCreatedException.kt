package ae

/** A scope created under an id that is already taken. */
class ScopeAlreadyCreatedException(msg: String) : Exception(msg)
