/*
 * Wraps one CheckSource as a Check named checkMagiskApps, handing back that same source as its
 * value at a fixed MAXIMUM priority.
 */
package com.lanrato.riversdk.root

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.check.Check
import com.lanrato.riversdk.check.CheckSource

internal class MagiskAppsCheck(private val value: CheckSource) : Check<CheckSource>() {

    companion object {
        /**
         * Built once per class, so info() and any defaultInfo() caller share this one V_101 info,
         * which can be read without creating a check.
         */
        private val infoValue = Check.Info(Fingerprinter.Version.V_101, null)
        fun defaultInfo(): Check.Info = infoValue
    }

    override fun name(): String = "checkMagiskApps"

    override fun info(): Check.Info = defaultInfo()

    override fun value(): CheckSource = value

    override fun priority(): SignalPriority = SignalPriority.MAXIMUM
}
