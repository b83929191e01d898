package app.ui

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/** The views of the map screen's top stats. */
class LayoutTopStatsBinding(
    val root: ConstraintLayout,
    val percentCellLabel: TextView,
    val percentCellValue: TextView,
    val percentWifiLabel: TextView,
    val percentWifiValue: TextView,
    val placesLabel: TextView,
    val placesValue: TextView,
    val testsLabel: TextView,
    val testsValue: TextView
)
