package com.ixdevex.icam.feat.deviceyardlamp.timing

import androidx.recyclerview.widget.DiffUtil
import com.ixdevex.icam.data.device_yardlamp.model.LampTimingTask

/** How the timing task list tells items and their contents apart. */
internal typealias TimingTasksDiff = DiffUtil.ItemCallback<LampTimingTask>
