package app.throughput

/** The size of a throughput test's transfer, stored by its number. */
enum class TestSize(val numberValue: Int) {
    SMALL(0),
    MEDIUM(1),
    LARGE(2);

    companion object {
        /** An unknown number gives MEDIUM. */
        @JvmStatic
        fun getTestSizeFromInt(numberValue: Int): TestSize = values().firstOrNull { it.numberValue == numberValue } ?: MEDIUM
    }
}
