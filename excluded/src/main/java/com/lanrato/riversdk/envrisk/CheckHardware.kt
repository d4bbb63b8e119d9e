/*
 * Declares the "checkHardware" signal: it carries the caller's Params, starts from a fixed empty
 * result and asks the Signal framework for MAXIMUM priority.
 */
package com.lanrato.riversdk.envrisk

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.signal.Params
import com.lanrato.riversdk.signal.Signal
import com.lanrato.riversdk.signal.Signal.Result

class CheckHardware(
    private val value: Params
) : Signal<Params>() {
    companion object {
        private val defaultResult = Result(dataVersion = Fingerprinter.Version.V_101, innerResult = null)

        /**
         * Hands out the same object initialResult() returns, so callers without an instance get
         * the identical V_101 default with a null innerResult.
         */
        fun result(): Result {
            return defaultResult
        }
    }

    override fun name(): String {
        return "checkHardware"
    }

    override fun initialResult(): Result {
        return defaultResult
    }

    override fun params(): Params {
        return value
    }

    override fun priority(): SignalPriority {
        return SignalPriority.MAXIMUM
    }
}
