/*
 * Wraps one CheckSource as a Check named checkEmulatorFiles, handing back that same source as its
 * value at a fixed MAXIMUM priority.
 */
package com.lanrato.riversdk.envrisk

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.check.Check
import com.lanrato.riversdk.check.CheckSource

internal class EmulatorFilesCheck(private val value: CheckSource) : Check<CheckSource>() {

    companion object {
        /**
         * Built once per class, so info() and CheckFactory's defaultInfo() call, made before any
         * instance exists, share this one V_101 info.
         */
        private val infoValue = Check.Info(Fingerprinter.Version.V_101, null)
        fun defaultInfo(): Check.Info = infoValue
    }

    override fun name(): String = "checkEmulatorFiles"

    override fun info(): Check.Info = defaultInfo()

    override fun value(): CheckSource = value

    override fun priority(): SignalPriority = SignalPriority.MAXIMUM
}
