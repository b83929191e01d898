package app.storage

/** Asks [provider] for its figure; the provider answers through request(callback). */
class ProviderCallback(@JvmField val provider: Any)
