/*
 * Told when an upload test starts, completes or fails.
 */
package f8

interface UploadResultListener {
    fun onTestStarted(result: UploadResult)

    fun onTestCompleted(result: UploadResult)

    fun onTestFailed(result: UploadResult)
}
