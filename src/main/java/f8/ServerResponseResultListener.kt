/*
 * Told when a server-response test starts and when it completes.
 */
package f8

interface ServerResponseResultListener {
    fun onTestStarted(result: ServerResponseResult)

    fun onTestCompleted(result: ServerResponseResult)
}
