/*
 * Keeps one process-wide record of the last reported player package, which PlayerPickerDialog
 * reads to reopen that player.
 */
package app.equalizer

/**
 * Process-wide holder of the package name of the player last reported; "" when none.
 */
class TrackStore {
    private var packageName = ""

    /**
     * Overwrites the previous value, so the latest report wins.
     */
    fun update(packageName: String) {
        this.packageName = packageName
    }

    fun current(): String {
        return packageName
    }

    companion object {
        private val instance = TrackStore()

        fun getInstance(): TrackStore {
            return instance
        }
    }
}
