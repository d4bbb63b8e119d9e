/*
 * Builds the environment-risk checks from one EmulatorDetector and picks the set for a requested
 * fingerprint version. Each check is a lazy property, so its detector method runs only when the
 * property is first read, and its result is then kept for the life of the factory. checksFor pairs
 * each check's static info with a lambda that reads the property and passes both to CheckCreator,
 * so building a check is left to the creator. Only V_101 gets checks; every other version gets an
 * empty list.
 */
package com.lanrato.riversdk.envrisk

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.riversdk.check.Check
import com.lanrato.riversdk.check.CheckSource
import com.lanrato.riversdk.creation.CheckCreator

internal class CheckFactory(
    private val emulatorDetector: EmulatorDetector
) {
    /**
     * With Kotlin's default synchronized lazy, emulatorFiles() runs at most once per factory, even
     * if several threads read this property at the same time.
     */
    val emulatorFilesCheck: EmulatorFilesCheck by lazy { EmulatorFilesCheck(emulatorDetector.emulatorFiles()) }

    val checkKernelQemu: CheckKernelQemu by lazy { CheckKernelQemu(emulatorDetector.kernelQemu()) }

    val checkRootQemu: CheckRootQemu by lazy { CheckRootQemu(emulatorDetector.rootQemu()) }

    val checkHardware: CheckHardware by lazy { CheckHardware(emulatorDetector.hardware()) }

    val checkModel: CheckModel by lazy { CheckModel(emulatorDetector.model()) }

    val checkManufacturer: CheckManufacturer by lazy { CheckManufacturer(emulatorDetector.manufacturer()) }

    val boardCheck: BoardCheck by lazy { BoardCheck(emulatorDetector.board()) }

    val checkPlatform: CheckPlatform by lazy { CheckPlatform(emulatorDetector.platform()) }

    val baseBandCheck: BaseBandCheck by lazy { BaseBandCheck(emulatorDetector.baseBand()) }

    val fingerprintCheck: FingerprintCheck by lazy { FingerprintCheck(emulatorDetector.fingerprint()) }

    val checkSensorCount: CheckSensorCount by lazy { CheckSensorCount(emulatorDetector.sensorCount()) }

    val bootloaderCheck: BootloaderCheck by lazy { BootloaderCheck(emulatorDetector.bootloader()) }

    val checkSysFeaturesSupported: CheckSysFeaturesSupported by lazy { CheckSysFeaturesSupported(emulatorDetector.sysFeaturesSupported()) }

    val emulatorPkgsCheck: EmulatorPkgsCheck by lazy { EmulatorPkgsCheck(emulatorDetector.emulatorPkgs()) }

    val pkgActivityIntentFilterCheck: PkgActivityIntentFilterCheck by lazy { PkgActivityIntentFilterCheck(emulatorDetector.pkgActivityIntentFilter()) }

    val checkPkgReceiverIntentFilter: CheckPkgReceiverIntentFilter by lazy { CheckPkgReceiverIntentFilter(emulatorDetector.pkgReceiverIntentFilter()) }

    /**
     * Each info is read from the companion without creating the check. The list order is the order
     * of the result, minus dropped checks. For example, if the creator skips only the board entry,
     * V_101 yields 15 of the 16 checks.
     */
    fun checksFor(version: Fingerprinter.Version): List<Check<CheckSource>> = listOf(
        EmulatorFilesCheck.defaultInfo() to { emulatorFilesCheck },
        CheckKernelQemu.result() to { checkKernelQemu },
        CheckRootQemu.result() to { checkRootQemu },
        CheckHardware.result() to { checkHardware },
        CheckModel.result() to { checkModel },
        CheckManufacturer.result() to { checkManufacturer },
        BoardCheck.defaultInfo() to { boardCheck },
        CheckPlatform.result() to { checkPlatform },
        BaseBandCheck.defaultInfo() to { baseBandCheck },
        FingerprintCheck.defaultInfo() to { fingerprintCheck },
        CheckSensorCount.result() to { checkSensorCount },
        BootloaderCheck.defaultInfo() to { bootloaderCheck },
        CheckSysFeaturesSupported.result() to { checkSysFeaturesSupported },
        EmulatorPkgsCheck.defaultInfo() to { emulatorPkgsCheck },
        PkgActivityIntentFilterCheck.defaultInfo() to { pkgActivityIntentFilterCheck },
        CheckPkgReceiverIntentFilter.result() to { checkPkgReceiverIntentFilter },
    ).run {
        // Only V_101 yields checks; the creator may skip a check, which is then left out.
        when (version) {
            Fingerprinter.Version.V_101 -> {
                // Inside this branch, version is always V_101. The pair's first part is the static
                // info, and its second is the lambda that builds the check on demand.
                mapNotNull { CheckCreator.create(version, it.first, it.second) }
            }
            else -> emptyList()
        }
    }
}
