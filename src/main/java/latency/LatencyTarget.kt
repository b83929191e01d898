package latency

/** One segment (target) of a latency test, kept per job by the MetadataStore. */
class LatencyTarget
