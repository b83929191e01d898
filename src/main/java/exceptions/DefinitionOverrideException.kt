package exceptions

/** A definition equal to one already loaded, given without the override option. */
class DefinitionOverrideException(msg: String) : Exception(msg)
