/*
 * Turns cell-information updates into trigger notifications: at construction it hooks a listener
 * into the provider's updater, and every reported change calls notifyTriggered without looking at
 * the cell list. Without an updater nothing is registered, so cell changes never fire this
 * trigger.
 */
package app.data

import android.telephony.CellInfo
import app.telephony.CellInfoProvider
import app.telephony.CellInfoWatcher
import app.trigger2.EventTrigger
import app.trigger2.TriggerEvent
import app.trigger2.TriggerType

class CellInfoTrigger(val cellInfoProvider: CellInfoProvider) : EventTrigger() {
    override var triggerType: TriggerType = TriggerType.CELL_TRIGGER
    override val states: List<TriggerEvent> = listOf(
        TriggerEvent.GSM_CELL,
        TriggerEvent.LTE_CELL,
        TriggerEvent.NR_CELL,
        TriggerEvent.CDMA_CELL,
        TriggerEvent.WCDMA_CELL
    )

    init {
        // Any callback counts as a change; the list of cells it carries is ignored.
        val cellsInfoChangedListener = object : CellInfoWatcher.CellInfoListener {
            override fun onCellsInfoChanged(cellsInfo: List<CellInfo>) {
                notifyTriggered()
            }
        }
        // Register the listener once with the provider's updater, if it has one
        val updater = cellInfoProvider.cellInfoUpdater
        if (updater != null) {
            synchronized(updater.listenersLock) {
                if (!updater.cellsInfoChangedListeners.contains(cellsInfoChangedListener)) {
                    updater.cellsInfoChangedListeners.add(cellsInfoChangedListener)
                }
            }
        }
    }
}
