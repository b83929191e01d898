/*
 * An immutable bundle of a video test with its platform, resource, optional URL format, test
 * length and two optional resource getters.
 */
package app.videotest.model

import com.raltatia.sdk.common.measurements.videotest.VideoTest
import resource.ResourceGetter

data class VideoTestComponents(
    val videoTest: VideoTest,
    val platform: String,
    val resource: String,
    val urlFormat: String?,
    val resourceGetter: ResourceGetter?,
    val testLength: Long,
    val remoteResourceGetter: ResourceGetter?
)
