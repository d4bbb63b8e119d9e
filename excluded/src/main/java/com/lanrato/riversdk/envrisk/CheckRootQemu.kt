/*
 * Declares the "checkRootQemu" signal, which holds its Params and answers with a shared default
 * result and MAXIMUM priority.
 */
package com.lanrato.riversdk.envrisk

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.signal.Params
import com.lanrato.riversdk.signal.Signal
import com.lanrato.riversdk.signal.Signal.Result

class CheckRootQemu(
    private val value: Params
) : Signal<Params>() {

    companion object {
        /**
         * There is one instance per class, with dataVersion V_101 and a null innerResult, and
         * result() and initialResult() both return it.
         */
        private val defaultResult = Result(dataVersion = Fingerprinter.Version.V_101, innerResult = null)

        fun result(): Result {
            return defaultResult
        }
    }

    override fun name(): String {
        return "checkRootQemu"
    }

    override fun initialResult(): Result {
        return defaultResult
    }

    override fun params(): Params {
        // Returns the Params passed to the constructor as they are.
        return value
    }

    override fun priority(): SignalPriority {
        return SignalPriority.MAXIMUM
    }
}
