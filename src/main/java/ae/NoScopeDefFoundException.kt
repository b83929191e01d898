package ae

/** No scope definition is declared under the given qualifier. */
class NoScopeDefFoundException(msg: String) : Exception(msg)
