package script

/** A result that ends a statement list early (a return or a break), carrying its value. */
class ControlSignal(@JvmField val name: String, @JvmField val value: Value = Value.UNDEFINED) : Value(value.content)
