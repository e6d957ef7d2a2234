/*
 * A click handler that moves a SeekBar one step down.
 */
package com.belnotra.sysdk.ui.user

import android.view.View
import android.widget.SeekBar

internal class SeekBarStepDownListener(private val seekBar: SeekBar) : View.OnClickListener {
    override fun onClick(view: View?) {
        // SeekBar clamps progress to its range, so at zero this stays zero.
        seekBar.progress = seekBar.progress - 1
    }
}
