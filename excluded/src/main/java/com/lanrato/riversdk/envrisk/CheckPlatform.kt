/*
 * Declares the "checkPlatform" signal, which carries the Params it is given and reports a fixed
 * default result and MAXIMUM priority to the Signal base class.
 */
package com.lanrato.riversdk.envrisk

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.signal.Params
import com.lanrato.riversdk.signal.Signal
import com.lanrato.riversdk.signal.Signal.Result

class CheckPlatform(
    private val value: Params
) : Signal<Params>() {
    companion object {
        private val defaultResult = Result(dataVersion = Fingerprinter.Version.V_101, innerResult = null)

        /**
         * Lets callers read the default without building a CheckPlatform, because it returns the
         * same object initialResult() returns.
         */
        fun result(): Result {
            return defaultResult
        }
    }

    override fun name(): String {
        return "checkPlatform"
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
