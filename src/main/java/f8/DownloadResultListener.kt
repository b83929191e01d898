/*
 * Told when a download test starts, completes or fails.
 */
package f8

interface DownloadResultListener {
    fun onTestStarted(result: DownloadResult)

    fun onTestCompleted(result: DownloadResult)

    fun onTestFailed(result: DownloadResult)
}
