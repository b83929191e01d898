package resource

import app.videotest.TextHolder

/** Turns a video resource into the URL to play; null when it cannot. */
interface ResourceGetter {
    fun getResource(resource: String, url: String): TextHolder?
}
