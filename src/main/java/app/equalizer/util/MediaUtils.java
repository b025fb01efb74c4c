/*
 * Simulates media button presses so the app can drive the active player without knowing which one
 * it is. Each public control maps to one key code and goes through sendKey.
 */
package app.equalizer.util;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

public class MediaUtils {

    /**
     * Sends media keys to whichever player holds the media session.
     */
    public static class Controls {

        public static void previous(Context context) {
            sendKey(context, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        }

        public static void playPause(Context context) {
            sendKey(context, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        }

        public static void next(Context context) {
            sendKey(context, KeyEvent.KEYCODE_MEDIA_NEXT);
        }

        private static void sendKey(Context context, int keyCode) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // A down event followed by an up event forms one complete key press, as a hardware
            // button would send.
            audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
    }
}
