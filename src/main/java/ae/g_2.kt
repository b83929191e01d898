package ae

/** No scope definition is declared under the given qualifier. */
class g_2(msg: String) : Exception(msg)
