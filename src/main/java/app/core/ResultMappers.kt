package app.core

import app.convert.JsonResultConverter

/**
 * One mapper per result type. The number picks the branch inside a shared class, so for example
 * ProbeResultMapper(0) handles public IP and ProbeResultMapper(1) handles UDP progress. Changing a
 * number changes which type that field maps.
 */
class ResultMappers {
    val coreResultMapper = DelegatingResultMapper(CoreResultMapper(), 0)

    val dailyResultMapper = TypedResultMapper(0)
    val udpProgressResultMapper = ProbeResultMapper(1)
    val latencyResultMapper = WrappedResultMapper(LatencyResultMapper(), 1)
    val downloadResultMapper = SwitchedResultMapper(0)
    val uploadResultMapper = JsonResultConverter(2)
    val videoResultMapper = TypedResultMapper(2)
    val publicIpResultMapper = ProbeResultMapper(0)
    val reflectionResultMapper = ReflectionResultMapper(0)
    val tracerouteProgressResultMapper = ProgressResultMapper(1)
    val throughputDownloadJobResultMapper = TypedResultMapper(1)
    val schedulerInfoResultMapper = JsonResultConverter(1)
    val throughputUploadJobResultMapper = SwitchedResultMapper(1)
    val throughputServerResponseJobResultMapper =
        ServerResponseResultMapper()
    val flushConnectionInfoJobResultMapper =
        WrappedResultMapper(JsonResultConverter(0), 0)
    val icmpJobResultMapper = ProgressResultMapper(0)
    val wifiScanResultMapper = DelegatingResultMapper(SwitchedResultMapper(2), 1)
}
