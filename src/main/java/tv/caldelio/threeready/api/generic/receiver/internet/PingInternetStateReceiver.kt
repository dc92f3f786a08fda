/*
 * Decides whether the device has a usable internet connection. When any of several device files or
 * sockets exists, the device is treated as an emulator, and a single system ping to a fixed host
 * is tried first. A successful ping returns true right away. Otherwise, or when the ping fails,
 * the capabilities of the active network decide. No state is kept between calls, so the emulator
 * test reads the file system again on every check.
 */
package tv.caldelio.threeready.api.generic.receiver.internet

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import java.io.File
import java.io.IOException
import tv.caldelio.threeready.api.logger.Log
import tv.caldelio.threeready.api.logger.getTAG

/**
 * Helper class to track internet connection using ping.
 */
class PingInternetStateReceiver(val context: Context) : InternetStateReceiver() {
    /**
     * Resolved once at construction and reused for every check.
     */
    private val connectivityManager: ConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Check if the device has internet connection.
     */
    override fun checkInternetConnection(): Boolean {
        // Ping the emulator host
        if (isEmulator && checkInternetConnection(EMULATOR_PING_IP)) {
            return true
        }

        // Check devices network capabilities
        val networkInfo = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        // A null capabilities object fails the null check in isNetworkCapabilitiesValid, so it
        // counts as no connection.
        return isNetworkCapabilitiesValid(networkInfo)
    }
    
    /**
     * The network must report internet access, be validated, and use one of four transports. For
     * example, a validated network whose only transport is Bluetooth returns false, because that
     * transport is not listed.
     */
    private fun isNetworkCapabilitiesValid(capabilities: NetworkCapabilities?): Boolean {
        return capabilities != null
                    && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                    && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
    }

    /**
     * Pings the address to check if the connection is still working.
     * @param pingAddress Address to ping.
     * @return True on a successful network ping. False otherwise.
     */
    private fun checkInternetConnection(pingAddress: String?): Boolean {
        val runtime = Runtime.getRuntime()
        try {
            Log.d(getTAG(), "Start ping $pingAddress")
            // Sends one echo request and waits up to 2 seconds for a reply. waitFor blocks the
            // calling thread until ping exits, and exit code 0 means a reply arrived.
            val ipProcess = runtime.exec("/system/bin/ping -c 1 -W 2 $pingAddress")
            val responseCode = ipProcess.waitFor()
            return responseCode == 0
        } catch (e: InterruptedException) {
            Log.d(getTAG(), "Unable to ping server: $pingAddress", e)
        } catch (e: IOException) {
            Log.d(getTAG(), "Unable to ping server: $pingAddress", e)
        }
        return false
    }

    /**
     * Returns true at the first path that exists. An empty array gives false.
     */
    private fun checkFiles(targets: Array<String>): Boolean {
        for (pipe in targets) {
            val qemu_file = File(pipe)
            if (qemu_file.exists()) {
                return true
            }
        }
        return false
    }

    /**
     * Recomputed on every read and short-circuits at the first matching group, so up to 17 paths
     * are checked.
     */
    private val isEmulator: Boolean
        get() = (checkFiles(PIPES) || checkFiles(X86_FILES) || checkFiles(ANDY_FILES)
                || checkFiles(NOX_FILES) || checkFiles(GENY_FILES))

    companion object {
        private const val EMULATOR_PING_IP = "10.0.2.2"
        private val GENY_FILES = arrayOf("/dev/socket/genyd", "/dev/socket/baseband_genyd")
        private val PIPES = arrayOf("/dev/socket/qemud", "/dev/qemu_pipe")
        private val X86_FILES = arrayOf(
            "ueventd.android_x86.rc", "x86.prop", "ueventd.ttVM_x86.rc", "init.ttVM_x86.rc",
            "fstab.ttVM_x86", "fstab.vbox86", "init.vbox86.rc", "ueventd.vbox86.rc"
        )
        private val ANDY_FILES = arrayOf("fstab.andy", "ueventd.andy.rc")
        private val NOX_FILES = arrayOf("fstab.nox", "init.nox.rc", "ueventd.nox.rc")
    }
}
