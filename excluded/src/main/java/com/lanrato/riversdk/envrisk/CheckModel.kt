/*
 * Declares the "checkModel" signal, whose only state is the Params passed in; its result starts as
 * a shared default and its priority is MAXIMUM.
 */
package com.lanrato.riversdk.envrisk

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.signal.Params
import com.lanrato.riversdk.signal.Signal
import com.lanrato.riversdk.signal.Signal.Result

class CheckModel(
    private val value: Params
) : Signal<Params>() {
    companion object {
        private val defaultResult = Result(dataVersion = Fingerprinter.Version.V_101, innerResult = null)

        fun result(): Result {
            return defaultResult
        }
    }

    override fun name(): String {
        return "checkModel"
    }

    override fun initialResult(): Result {
        // Returns the same instance as the companion's result(), with dataVersion V_101 and a null
        // innerResult.
        return defaultResult
    }

    override fun params(): Params {
        return value
    }

    override fun priority(): SignalPriority {
        return SignalPriority.MAXIMUM
    }
}
