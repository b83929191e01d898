package deviceinfo

import android.telephony.CellIdentityNr
import android.telephony.CellInfo
import android.telephony.CellInfoNr
import android.telephony.CellSignalStrengthNr
import android.telephony.ServiceState
import org.json.JSONObject

/**
 * Adds one kind of 5G field to a JSON object: it is given the serving state, the base JSON and
 * the visible cells, then returns the base JSON with its fields put in.
 */
interface FiveGFieldExtractor {
    fun collectNetworkInfo(networkInfo: ServiceState?, jsonObjectString: String)

    fun collectCellInfo(cellInfo: List<CellInfo>)

    fun getResultJson(): String

    /** The registered NR cell's identity and signal fields. */
    class NrCellFields : FiveGFieldExtractor {
        private var base = "{}"
        private var cell: CellInfoNr? = null

        override fun collectNetworkInfo(networkInfo: ServiceState?, jsonObjectString: String) {
            base = jsonObjectString
        }

        override fun collectCellInfo(cellInfo: List<CellInfo>) {
            cell = cellInfo.filterIsInstance<CellInfoNr>().firstOrNull { it.isRegistered }
        }

        override fun getResultJson(): String {
            val nr = cell ?: return base
            val identity = nr.cellIdentity as CellIdentityNr
            val signal = nr.cellSignalStrength as CellSignalStrengthNr
            return JSONObject(base)
                .put("nr_arfcn", identity.nrarfcn)
                .put("nr_pci", identity.pci)
                .put("nr_tac", identity.tac)
                .put("nr_nci", identity.nci)
                .put("nr_ss_rsrp", signal.ssRsrp)
                .put("nr_ss_rsrq", signal.ssRsrq)
                .put("nr_ss_sinr", signal.ssSinr)
                .toString()
        }
    }

    /** The NR state the serving state reports. */
    class NrStateFields(private val nrStateRegexMatcher: NrStateRegexMatcher) : FiveGFieldExtractor {
        private var base = "{}"
        private var serviceState: ServiceState? = null

        override fun collectNetworkInfo(networkInfo: ServiceState?, jsonObjectString: String) {
            base = jsonObjectString
            serviceState = networkInfo
        }

        override fun collectCellInfo(cellInfo: List<CellInfo>) = Unit

        override fun getResultJson(): String {
            val state = serviceState ?: return base
            return JSONObject(base).put("nr_state", nrStateRegexMatcher.nrState(state.toString())).toString()
        }
    }
}
