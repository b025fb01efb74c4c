/*
 * Answers whether track names can be shown on this device, through one shared instance that
 * delegates to SamsungModels.
 */
package app.util

class DeviceSupport {
    /**
     * Samsung firmware delivers the players' metadata broadcasts with track names.
     */
    fun isTrackNameSupported(): Boolean {
        return SamsungModels.check()
    }

    companion object {
        private val instance = DeviceSupport()

        fun getInstance(): DeviceSupport {
            return instance
        }
    }
}
