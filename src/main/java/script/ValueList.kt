package script

/** A list of statements, evaluated in order as a block. */
class ValueList(@JvmField val values: List<Value>) : Value(values) {
    fun indexIterator(): Iterator<Int> = values.indices.iterator()

    fun valueAt(index: Int): Value = values[index]
}
