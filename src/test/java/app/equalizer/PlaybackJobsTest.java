/*
 * Each test starts MainActivity and VbService through AppTestBase.start(), then drives them with
 * broadcasts, clicks and Robolectric shadows of AudioManager, PackageManager and Build, reading
 * private fields through ReflectionHelpers. A receiver registered before every test counts
 * playing-action broadcasts in playingReports. setPlaying waits on that count, so a change made on
 * the shadow AudioManager is checked only after the service's poll has reported it. Timed steps
 * use idle(), which moves the main looper's clock, while setPlaying sleeps in real time for the
 * poll thread. Two tests build PlaybackMonitor and MusicReceiver directly rather than through the
 * service.
 */
package app.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ActionNames;

import com.fenvaro.eqlibrary.receiver.MusicInfo;
import com.fenvaro.eqlibrary.receiver.MusicReceiver;
import com.fenvaro.volumebooster.AppTestBase;
import com.fenvaro.volumebooster.notification.ThemePrefs;
import com.fenvaro.volumebooster.service.VbService;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import volume.booster.sound.enhance.R;

/**
 * Playback as the app meets it: players' broadcasts and the audio state reach VbService and the
 * main screen, and sibling apps steer the service.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest extends AppTestBase {
    /**
     * Written only by the receiver registered in countPlayingReports, which runs on the main
     * looper, so the count changes only while a test idles that looper.
     */
    private int playingReports;

    @Before
    public void countPlayingReports() {
        // Registered on the application before any test code runs, so reports sent while start()
        // is idling are counted too.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                playingReports++;
            }
        }, new IntentFilter(ActionNames.Companion.playingAction(app)));
    }

    private AudioManager audio() {
        return (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    /** Sets the music state and waits (real time) until the 600 ms poll has reported it. */
    private void setPlaying(boolean on) throws InterruptedException {
        shadowOf(audio()).setIsMusicActive(on);
        int seen = playingReports;
        // Runs up to 80 rounds of 50 ms, about 4 s of real time. Each round idles the main looper
        // so a queued playing broadcast reaches the counter, and the loop ends at the first
        // change, normally within a few rounds of the 600 ms poll.
        for (int i = 0; i < 80 && playingReports == seen; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails both when no report came within the wait and when two arrived in the same round,
        // so each call expects exactly one report.
        assertEquals("poll reported playing=" + on, seen + 1, playingReports);
    }

    @Test
    public void monitorRestartsAfterReleaseAndTellsItsStopListener() throws Exception {
        // A one-element array, because the anonymous listener can capture only effectively final
        // locals but still has to change the count.
        int[] stops = {0};
        PlaybackMonitor monitor = new PlaybackMonitor(app, new PlaybackMonitor.StopListener() {
            public void onTrackCleared() {
            }

            public void onSessionStop(int sessionId) {
            }

            public void onStop() {
                stops[0]++;
            }
        });
        monitor.resume();
        monitor.resume();
        // After release, the polling thread held in checkThread is joined. The next resume
        // therefore runs only after that thread has ended, and any report that follows comes from
        // the restarted monitor.
        monitor.release();
        ((Thread) ReflectionHelpers.getField(monitor, "checkThread")).join();
        monitor.resume();
        setPlaying(true);
        setPlaying(false);
        monitor.release();
        // One onStop in total, across two releases, a doubled resume and one playing-then-silent
        // change.
        assertEquals(1, stops[0]);
    }

    @Test
    public void statusWithoutSongInfoAfterSamsungReportResetsTitle() {
        VbService service = start();
        // A player report from this Samsung package, carrying title, artist and album, sets the
        // service's song.
        app.sendBroadcast(new Intent("com.android.music.metachanged").putExtra("track", "Song").putExtra("artist", "Band")
                .putExtra("album", "Album").putExtra("package", "com.samsung.android.app.music.chn").putExtra("playing", true));
        idle(Duration.ofMillis(150));
        assertEquals("Song", service.getSong());

        // A status broadcast with no song extras; after the Samsung report, it puts the title back
        // to the service's "unknow" placeholder.
        app.sendBroadcast(new Intent(ActionNames.Companion.statusAction(app)));
        idle(Duration.ofMillis(150));
        assertEquals("unknow", service.getSong());
    }

    private String text(int id) {
        return ((TextView) screen(id)).getText().toString();
    }

    @Test
    public void playerSongShowsWhilePlayingUntilItExpires() throws Exception {
        start();
        // Music is made active before the player's report arrives, so the title is shown while
        // playing.
        setPlaying(true);
        app.sendBroadcast(new Intent("com.android.music.metachanged").putExtra("track", "Song")
                .putExtra("artist", "Band").putExtra("package", "com.example.player").putExtra("playing", true));
        idle(Duration.ofMillis(150));
        assertEquals("Song", text(R.id.tv_music));
        assertEquals("Band", text(R.id.tv_open));

        // A short silent-then-playing change, with only 200 ms more of looper time, keeps the
        // title from the earlier report.
        setPlaying(false);
        setPlaying(true);
        idle(Duration.ofMillis(200));
        assertEquals("Song", text(R.id.tv_music));

        // Looper time moves only through idle(). The title was still shown 350 ms after the report
        // and must be gone by 2150 ms, when both the title and the artist fall back to "unknow".
        idle(Duration.ofMillis(1600));
        setPlaying(false);
        setPlaying(true);
        idle(Duration.ofMillis(200));
        assertEquals("unknow", text(R.id.tv_music));
        assertEquals("unknow", text(R.id.tv_open));
    }

    @Test
    public void musicStartingShowsPauseButtonAndTurnsRing() throws Exception {
        // Theme 0 is saved before start, so the fragment is built from that theme's layout, which
        // the pause button and ring below come from.
        ThemePrefs.getInstance().saveTheme(app, 0);
        start();
        View music = screen(R.id.music_view);
        ImageView pause = screen(R.id.btn_pause);
        View ring = screen(R.id.marquee_view);
        // Drawables are compared by identity with the music view's own fields, not by resource id.
        assertSame(ReflectionHelpers.getField(music, "playDrawable"), pause.getDrawable());

        setPlaying(true);
        assertSame(ReflectionHelpers.getField(music, "pauseDrawable"), pause.getDrawable());
        assertEquals(3, (int) ReflectionHelpers.getField(ring, "baseRotate"));
    }

    @Test
    public void cardListsPlayersWhenSilentAndNextKeyGoesToPlayingOne() throws Exception {
        ComponentName player = new ComponentName("com.example.player", "com.example.player.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        // An ACTION_MAIN filter with CATEGORY_APP_MUSIC on a registered activity makes the package
        // manager list this one player as a music app.
        filter.addCategory(Intent.CATEGORY_APP_MUSIC);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(player);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(player, filter);
        start();

        // With no music active, a click on the card opens a chooser dialog that holds the one
        // player added above.
        screen(R.id.music_layout).performClick();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(list.isShowing());
        assertEquals(1, shadowOf(list).getItems().length);

        // Once music is active, the next button sends a media key instead of opening a list.
        shadowOf(audio()).setIsMusicActive(true);
        screen(R.id.btn_next).performClick();
        List<KeyEvent> keys = shadowOf(audio()).getDispatchedMediaKeyEvents();
        // Exactly one key press: KEYCODE_MEDIA_NEXT down, then up.
        assertEquals(2, keys.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, keys.get(i).getKeyCode());
            assertEquals(i == 0 ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, keys.get(i).getAction());
        }
    }

    @Test
    public void siblingAppsPauseResumeAskAndStopTheService() {
        VbService service = start();
        // A sibling's close request with switchEq set turns boost off in the running service.
        app.sendBroadcast(new Intent("com.kuxun.equalizer.or.musicplayer.close.vb.service").putExtra("switchEq", true));
        idle(Duration.ofMillis(100));
        assertFalse(service.isLoudnessEnabled());

        // Earlier broadcasts are cleared so that only answers to this ask are searched; the loop
        // keeps the last one with the status action.
        shadowOf(app).clearBroadcastIntents();
        app.sendBroadcast(new Intent("ask.com.kuxun.equalizer.vb.status"));
        idle(Duration.ofMillis(100));
        Intent answer = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.kuxun.equalizer.vb.status".equals(sent.getAction())) answer = sent;
        }
        // Because the default is true, this passes only if the answer carries isOpen set to false.
        // A missing answer fails with a NullPointerException.
        assertFalse(answer.getBooleanExtra("isOpen", true));

        app.sendBroadcast(new Intent("com.kuxun.equalizer.or.musicplayer.restart.vb.service"));
        idle(Duration.ofMillis(100));
        assertTrue(service.isLoudnessEnabled());

        // A stop request naming this app's own package leaves the service running, while one
        // naming the sibling package stops it.
        app.sendBroadcast(new Intent("fenvaro.equalizer.service.stop").putExtra("packageName", app.getPackageName()));
        idle(Duration.ofMillis(100));
        assertFalse(shadowOf(service).isStoppedBySelf());
        app.sendBroadcast(new Intent("fenvaro.equalizer.service.stop").putExtra("packageName", "com.kuxun.equalizer"));
        idle(Duration.ofMillis(100));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private void openSession(String packageName, int sessionId) {
        app.sendBroadcast(new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION)
                .putExtra(AudioEffect.EXTRA_PACKAGE_NAME, packageName).putExtra(AudioEffect.EXTRA_AUDIO_SESSION, sessionId));
        // Idles a full second of looper time, so whatever the broadcast queued has run before the
        // session id is read.
        idle(Duration.ofSeconds(1));
    }

    @Test
    public void playerSessionReachesBoostOnlyOnSamsung() {
        ShadowBuild.setManufacturer("Google");
        VbService service = start();
        // The controller is read once and checked again after the Samsung session, so the same
        // object must take the new session.
        LoudnessController loudness = ReflectionHelpers.getField(service, "loudnessEffect");
        openSession("com.example.radio", 41);
        // With the manufacturer set to Google, the opened session is not attached and the
        // controller's session stays 0.
        assertEquals(0, loudness.getSessionId());

        ShadowBuild.setManufacturer("samsung");
        // The enhancer is taken before the Samsung session, so it can be checked afterwards.
        LoudnessEnhancer first = ReflectionHelpers.getField(loudness, "enhancer");
        openSession("com.example.tunes", 42);
        assertEquals(42, loudness.getSessionId());
        // A released audio effect throws IllegalStateException, so this shows the new session
        // released the earlier enhancer.
        assertThrows(IllegalStateException.class, first::hasControl);
    }

    private MusicInfo reported(MusicReceiver receiver, Intent intent) {
        // Calls onReceive directly rather than through a broadcast and returns the "music" extra
        // of the newest broadcast sent, so each call expects the receiver to send one.
        receiver.onReceive(app, intent);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getParcelableExtra("music");
    }

    @Test
    public void musicReceiverKeepsOpenSessionsAndForgetsClosedOnes() {
        MusicReceiver receiver = new MusicReceiver();
        String pkg = "com.example.closing";
        Intent meta = new Intent("com.android.music.metachanged").putExtra("package", pkg);
        // An open-session broadcast for the package records session 7 against it.
        reported(receiver, new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION)
                .putExtra(AudioEffect.EXTRA_PACKAGE_NAME, pkg).putExtra(AudioEffect.EXTRA_AUDIO_SESSION, 7));
        assertEquals(7, reported(receiver, meta).sessionId());
        // While the package has an open session, needsDelayedSession reports true for it.
        assertTrue(MusicReceiver.Companion.needsDelayedSession(pkg));

        // Closing, with no session id, forgets the package's session: this report and the next
        // metachanged both give 0, and needsDelayedSession turns false.
        MusicInfo closed = reported(receiver, new Intent(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION)
                .putExtra(AudioEffect.EXTRA_PACKAGE_NAME, pkg));
        assertEquals(0, closed.sessionId());
        assertEquals(0, reported(receiver, meta).sessionId());
        assertFalse(MusicReceiver.Companion.needsDelayedSession(pkg));
    }
}
