/*
 * Declares the "checkSysFeaturesSupported" signal, which holds its Params, returns a shared
 * default result and, like CheckSensorCount, requests MINIMUM priority.
 */
package com.lanrato.riversdk.envrisk

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.signal.Params
import com.lanrato.riversdk.signal.Signal
import com.lanrato.riversdk.signal.Signal.Result

class CheckSysFeaturesSupported(
    private val value: Params
) : Signal<Params>() {
    companion object {
        /**
         * Created once, so result() and initialResult() return this same Result, with dataVersion
         * V_101 and innerResult null.
         */
        private val defaultResult = Result(dataVersion = Fingerprinter.Version.V_101, innerResult = null)

        fun result(): Result {
            return defaultResult
        }
    }

    override fun name(): String {
        return "checkSysFeaturesSupported"
    }

    override fun initialResult(): Result {
        return defaultResult
    }

    override fun params(): Params {
        // Hands back the constructor's Params unchanged.
        return value
    }

    override fun priority(): SignalPriority {
        return SignalPriority.MINIMUM
    }
}
