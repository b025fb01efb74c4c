/*
 * Drives an Android LoudnessEnhancer attached to one audio session, and keeps the gain, session
 * id, enabled flag and current enhancer in fields that the synchronized methods share. initialize
 * creates or replaces the enhancer when the session changes and stores the gain and session. It
 * then calls setEnabled, which releases the enhancer, builds a new one and passes control to
 * rebuildEnhancer, which builds it once more and applies the gain. Disabling is expressed as a
 * target gain of 0 on an enhancer that is left enabled. setTargetGain initializes on demand when
 * no enhancer exists, and updateSession repeats the initialize path only on the models it checks.
 */
package app.equalizer

import android.media.audiofx.LoudnessEnhancer
import android.os.Build
import app.log.Logger
import app.util.SamsungModels

class LoudnessController {
    /**
     * Gain in millibels, as LoudnessEnhancer.setTargetGain takes it; it is kept while disabled so
     * that a later enable through rebuildEnhancer applies it again.
     */
    private var targetGain = 0
    private var enhancer: LoudnessEnhancer? = null
    private var sessionId = 0
    private var enabled = false

    /**
     * Releases any current enhancer, then builds, toggles and releases a first instance before it
     * builds the one that is kept, enables it and sets either targetGain or 0. Example: enable
     * false with targetGain 500 leaves an enabled enhancer at gain 0 and enabled false. Returns
     * false and clears enabled when any step of the build throws; below API 19 it only records the
     * flag and returns true.
     */
    @Synchronized
    private fun rebuildEnhancer(enable: Boolean): Boolean {
        Logger.info("setEnableBase_targetGain=$targetGain")
        this.enabled = enable
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                if (this.enhancer != null) {
                    this.enhancer!!.setEnabled(enable)
                    this.enhancer!!.release()
                    this.enhancer = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                this.enhancer = LoudnessEnhancer(getSessionId())
                this.enhancer!!.setEnabled(true)
                this.enhancer!!.setEnabled(false)
                this.enhancer!!.release()
                this.enhancer = null
                this.enhancer = LoudnessEnhancer(getSessionId())
                this.enhancer!!.setEnabled(true)
                this.enhancer!!.setTargetGain(if (enable) targetGain else 0)
                return true
            } catch (e: Exception) {
                e.printStackTrace()
                // On failure the half-built enhancer, if any, is disabled but stays in the field,
                // so a later setEnabled releases it before building again.
                try {
                    if (this.enhancer != null) {
                        this.enhancer!!.setEnabled(false)
                    }
                } catch (e2: Exception) {
                    e2.printStackTrace()
                }
                this.enabled = false
                return false
            }
        }
        return true
    }

    fun getSessionId(): Int {
        return this.sessionId
    }

    fun isEnabled(): Boolean {
        return this.enabled
    }

    /**
     * An existing enhancer for the same session id is kept. The session must be stored before
     * setEnabled runs, because setEnabled and rebuildEnhancer build their enhancers from
     * getSessionId. A failed constructor is only logged; the gain and session are still stored and
     * setEnabled tries again. Below API 19 nothing is stored.
     */
    @Synchronized
    fun initialize(isEnable: Boolean, gain: Int, sessionId: Int) {
        Logger.info("init_isEnable=" + isEnable + "_gain=" + gain + "_sessionId=" + sessionId)
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                if (this.enhancer == null) {
                    this.enhancer = LoudnessEnhancer(sessionId)
                } else if (getSessionId() != sessionId) {
                    this.enhancer!!.release()
                    this.enhancer = LoudnessEnhancer(sessionId)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.warn(e.message)
            }
            this.targetGain = gain
            setSessionId(sessionId)
            setEnabled(isEnable)
        }
    }

    /**
     * Clears the flag before touching the enhancer so isEnabled reads false even if disabling
     * throws; afterwards setTargetGain rebuilds through initialize.
     */
    @Synchronized
    fun release() {
        try {
            enabled = false
            if (enhancer != null) {
                enhancer!!.setEnabled(false)
            }
            enhancer?.release()
            enhancer = null
            Logger.info("EQ声音增强释放成功")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setSessionId(sessionId: Int) {
        this.sessionId = sessionId
    }

    /**
     * Builds the enhancer twice: once here, then rebuildEnhancer releases that one and builds its
     * own, so the final state, including a failure that clears enabled, comes from
     * rebuildEnhancer.
     */
    @Synchronized
    fun setEnabled(isEnabled: Boolean) {
        Logger.info("setEnable_isEnable=$isEnabled")
        if (Build.VERSION.SDK_INT >= 19) {
            this.enabled = isEnabled
            try {
                if (this.enhancer != null) {
                    this.enhancer!!.setEnabled(isEnabled)
                    this.enhancer!!.release()
                    this.enhancer = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                this.enhancer = LoudnessEnhancer(getSessionId())
                this.enhancer!!.setEnabled(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            rebuildEnhancer(isEnabled)
        }
    }

    /**
     * With no enhancer it first runs initialize(true, 0, stored session), which enables the
     * effect. Example: setTargetGain(300) then finds gain 0, stores 300 and applies it. While
     * disabled the enhancer reads 0, so setTargetGain(0) matches and targetGain keeps its earlier
     * value.
     */
    @Synchronized
    fun setTargetGain(gain: Int) {
        if (Build.VERSION.SDK_INT >= 19) {
            if (this.enhancer == null) {
                initialize(true, 0, getSessionId())
            }
            if (this.enhancer != null) {
                try {
                    // getTargetGain returns a float that is truncated here; an equal gain is not
                    // sent again. While disabled the gain is only kept for the next enable.
                    if (gain != this.enhancer!!.getTargetGain().toInt()) {
                        Logger.debug("setGain_gain=$gain")
                        this.targetGain = gain
                        this.enhancer!!.setTargetGain(if (enabled) gain else 0)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.warn(e.message)
                }
            }
        }
    }

    /**
     * Acts only when the device model matches one of the listed strings or SamsungModels.check()
     * is true; elsewhere it does nothing. It follows initialize but leaves targetGain as is, and
     * enables or disables by isNeedUpdate.
     */
    @Synchronized
    fun updateSession(sessionId: Int, isNeedUpdate: Boolean) {
        val model = Build.MODEL
        if (model == "SM-J3110" || SamsungModels.check() || model == "SAMSUNG-SM-G935A") {
            Logger.info("updateSessionId")
            if (Build.VERSION.SDK_INT >= 19) {
                try {
                    if (this.enhancer == null) {
                        this.enhancer = LoudnessEnhancer(sessionId)
                    } else if (getSessionId() != sessionId) {
                        this.enhancer!!.release()
                        this.enhancer = LoudnessEnhancer(sessionId)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.warn(e.message)
                }
                setSessionId(sessionId)
                setEnabled(isNeedUpdate)
            }
        }
    }
}
