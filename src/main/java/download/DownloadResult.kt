package download

/** How a download ended (also named app.download.DownloadResult). */
sealed class DownloadResult {
    class DownloadSuccess(val data: ByteArray) : DownloadResult()

    class DownloadFailure(val error: Exception) : DownloadResult()
}
