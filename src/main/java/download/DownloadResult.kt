package download

/** How a download ended. */
sealed class DownloadResult {
    class DownloadSuccess(val data: ByteArray) : DownloadResult()

    class DownloadFailure(val error: Exception) : DownloadResult()
}
