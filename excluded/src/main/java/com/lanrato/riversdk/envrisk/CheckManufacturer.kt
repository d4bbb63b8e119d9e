/*
 * Declares the "checkManufacturer" signal, pairing the given Params with a fixed name, a shared
 * default result and MAXIMUM priority.
 */
package com.lanrato.riversdk.envrisk

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.signal.Params
import com.lanrato.riversdk.signal.Signal
import com.lanrato.riversdk.signal.Signal.Result

class CheckManufacturer(
    private val value: Params
) : Signal<Params>() {

    companion object {
        /**
         * The default carries dataVersion V_101 and no innerResult, and result() and
         * initialResult() both return this single object.
         */
        private val defaultResult = Result(dataVersion = Fingerprinter.Version.V_101, innerResult = null)

        fun result(): Result {
            return defaultResult
        }
    }

    override fun name(): String {
        return "checkManufacturer"
    }

    override fun initialResult(): Result {
        return defaultResult
    }

    override fun params(): Params {
        // Returns the constructor's Params unchanged, since the class keeps no other state.
        return value
    }

    override fun priority(): SignalPriority {
        return SignalPriority.MAXIMUM
    }
}
