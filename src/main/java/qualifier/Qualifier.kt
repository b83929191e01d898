package qualifier

/** Names a definition or a scope; two qualifiers with the same value name the same thing. */
interface Qualifier {
    val value: String
}
