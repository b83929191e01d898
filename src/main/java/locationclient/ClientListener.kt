package locationclient

/** The client-side listener of a location update registration. */
class ClientListener
