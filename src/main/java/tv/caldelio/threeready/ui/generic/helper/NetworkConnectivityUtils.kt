/*
 * Keeps one process-wide network callback in a companion object that logs connectivity changes and
 * shows a no-internet snackbar through the Navigator when a network is lost. Registering binds
 * that callback to a request for internet-capable Wi-Fi, cellular or VPN networks, and
 * unregistering detaches that same instance. A null context makes either call do nothing beyond
 * logging.
 */
package tv.caldelio.threeready.ui.generic.helper

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.logger.Log
import tv.caldelio.threeready.api.logger.TAG
import tv.caldelio.threeready.ui.generic.Navigator

class NetworkConnectivityUtils {

    companion object {

        // Define the network Callback
        private val networkCallback = object : ConnectivityManager.NetworkCallback() {

            // The OS detected that our network is available to connect to
            override fun onAvailable(network: Network) {
                Log.i(TAG, "Network connectivity: Available")
                super.onAvailable(network)
            }

            // Our network has been lost
            override fun onLost(network: Network) {
                Log.i(TAG, "Network connectivity: Lost")
                // Navigator is looked up through Components on each loss rather than stored in the
                // callback.
                Components.get(Navigator::class.java).showNoInternetSnackbar()
                super.onLost(network)
            }

            // A change has been made to our network that we registered to listen
            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities
            ) {
                super.onCapabilitiesChanged(network, networkCapabilities)
                // The flag tests NET_CAPABILITY_NOT_METERED, so true means an unmetered network
                // rather than internet access, which is all the log line reports.
                val hasInternetCapability = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
                Log.i(TAG, "Network capabilities changed: ${(if(hasInternetCapability)"unmetered" else "metered")}")
            }
        }

        fun registerNetworkConnectivityListener(context:Context?){
            Log.i(TAG, "Register network connection listener.")
            // Transport types in one request are alternatives, so any internet-capable network
            // over Wi-Fi, cellular or VPN matches.
            val networkRequest = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_VPN)
                .build()

            val connectivityManager =
                context?.getSystemService(ConnectivityManager::class.java)
            connectivityManager?.registerNetworkCallback(networkRequest, networkCallback)
        }

        fun unregisterNetworkConnectivityListener(context:Context?){
            Log.i(TAG, "Unregister network connection listener.")
            // Looks up the same system service by name with a safe cast, where registration looks
            // it up by class.
            val connectivityManager =
                context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            connectivityManager?.unregisterNetworkCallback(networkCallback)
        }
    }
}
