/*
 * Declares the "checkPkgReceiverIntentFilter" signal: it holds its Params, names itself with that
 * string, starts from a shared empty result and requests MAXIMUM priority.
 */
package com.lanrato.riversdk.envrisk

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.signal.Params
import com.lanrato.riversdk.signal.Signal
import com.lanrato.riversdk.signal.Signal.Result

class CheckPkgReceiverIntentFilter(
    private val value: Params
) : Signal<Params>() {

    companion object {
        /**
         * Built once and shared, so result() and initialResult() return one object with
         * dataVersion V_101 and innerResult null.
         */
        private val defaultResult = Result(dataVersion = Fingerprinter.Version.V_101, innerResult = null)

        fun result(): Result {
            return defaultResult
        }
    }

    override fun name(): String {
        return "checkPkgReceiverIntentFilter"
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
