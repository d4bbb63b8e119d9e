/*
 * Declares the "checkKernelQemu" signal, which only holds the Params it is built with and reports
 * a shared default result and MAXIMUM priority.
 */
package com.lanrato.riversdk.envrisk

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.signal.Params
import com.lanrato.riversdk.signal.Signal
import com.lanrato.riversdk.signal.Signal.Result

class CheckKernelQemu(
    private val value: Params
) : Signal<Params>() {
    companion object {
        /**
         * Created once per class load, so each call to result() or initialResult() returns this
         * one instance, never a copy.
         */
        private val defaultResult = Result(dataVersion = Fingerprinter.Version.V_101, innerResult = null)

        fun result(): Result {
            return defaultResult
        }
    }

    override fun name(): String {
        return "checkKernelQemu"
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
