/*
 * Declares a signal keyed "checkSensorCnt" that carries its Params, starts from a shared default
 * result and, unlike the MAXIMUM checks, asks for MINIMUM priority.
 */
package com.lanrato.riversdk.envrisk

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.signal.Params
import com.lanrato.riversdk.signal.Signal
import com.lanrato.riversdk.signal.Signal.Result

class CheckSensorCount(
    private val value: Params
) : Signal<Params>() {
    companion object {
        private val defaultResult = Result(dataVersion = Fingerprinter.Version.V_101, innerResult = null)

        fun result(): Result {
            return defaultResult
        }
    }

    override fun name(): String {
        return "checkSensorCnt"
    }

    override fun initialResult(): Result {
        return defaultResult
    }

    override fun params(): Params {
        return value
    }

    override fun priority(): SignalPriority {
        // Uses MINIMUM, while the hardware, model and similar checks in this package return
        // MAXIMUM.
        return SignalPriority.MINIMUM
    }
}
