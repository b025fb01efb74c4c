/*
 * Shows a compact now-playing card with an icon, song and artist lines, and previous, play/pause
 * and next buttons, all styled by attributes. Clicks send media-control commands or, while the
 * view is in system-control mode and no music is active, open a player picker instead.
 * systemControl starts true and is turned off for good by setStateChange, after which commands are
 * sent whatever AudioManager reports. Song text comes either from the running VbService's monitor
 * or from an intent passed to setSongInfo.
 */
package com.fenvaro.volumebooster.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvaro.volumebooster.CooApplication;
import com.fenvaro.volumebooster.StyleAttrs;
import com.fenvaro.volumebooster.service.VbService;

import app.common.player.PlayerPickerDialog;
import app.equalizer.PlaybackMonitor;
import app.equalizer.util.MediaUtils;

import volume.booster.sound.enhance.R;

public class MusicView extends FrameLayout implements View.OnClickListener {
    private LinearLayout layout;
    private TextView songTitle, artistText;
    private AudioManager audioManager;
    private ImageView musicIcon, prevButton, nextButton, pauseButton;
    /**
     * Both drawables are built once and swapped onto pauseButton by setMusicActive.
     */
    private StateListDrawable pauseDrawable = new StateListDrawable();
    private StateListDrawable playDrawable = new StateListDrawable();
    private int theme;
    /**
     * While true, AudioManager's active-music state decides between sending commands and showing
     * the picker.
     */
    private boolean systemControl = true;
    private PlayerPickerDialog playerPicker;

    public MusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
        bindClicks();
    }

    /**
     * Each image pair becomes a state list that shows the "on" variant when selected; setEnabled
     * drives that selection.
     */
    private void initViews(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleAttrs.MUSIC_VIEW);
        int layoutRes = typedArray.getResourceId(R.styleable.MusicView_musicCardBackground, R.drawable.bg_music1);
        int prevRes = typedArray.getResourceId(R.styleable.MusicView_musicPrevButton, R.drawable.btn_prev1);
        int nextRes = typedArray.getResourceId(R.styleable.MusicView_musicNextButton, R.drawable.btn_next1);
        int iconOffRes = typedArray.getResourceId(R.styleable.MusicView_musicIconOff, R.drawable.bg_music_off1);
        int iconOnRes = typedArray.getResourceId(R.styleable.MusicView_musicIconOn, R.drawable.bg_music_on1);
        int playOffRes = typedArray.getResourceId(R.styleable.MusicView_musicPlayOff, R.drawable.btn_play_off1);
        int playOnRes = typedArray.getResourceId(R.styleable.MusicView_musicPlayOn, R.drawable.btn_play_on1);
        int pauseOffRes = typedArray.getResourceId(R.styleable.MusicView_musicPauseOff, R.drawable.btn_pause_off1);
        int pauseOnRes = typedArray.getResourceId(R.styleable.MusicView_musicPauseOn, R.drawable.btn_pause_on1);
        typedArray.recycle();

        StateListDrawable iconDrawable = new StateListDrawable();
        iconDrawable.addState(new int[]{-android.R.attr.state_selected}, getResources().getDrawable(iconOffRes));
        iconDrawable.addState(new int[]{android.R.attr.state_selected}, getResources().getDrawable(iconOnRes));
        playDrawable.addState(new int[]{-android.R.attr.state_selected}, getResources().getDrawable(playOffRes));
        playDrawable.addState(new int[]{android.R.attr.state_selected}, getResources().getDrawable(playOnRes));
        pauseDrawable.addState(new int[]{-android.R.attr.state_selected}, getResources().getDrawable(pauseOffRes));
        pauseDrawable.addState(new int[]{android.R.attr.state_selected}, getResources().getDrawable(pauseOnRes));

        // Inflated into this FrameLayout, so the children below are found inside it.
        View view = LayoutInflater.from(context).inflate(R.layout.music_view, this);
        layout = view.findViewById(R.id.music_layout);
        musicIcon = view.findViewById(R.id.icon_music);
        songTitle = view.findViewById(R.id.tv_music);
        artistText = view.findViewById(R.id.tv_open);
        prevButton = view.findViewById(R.id.btn_prev);
        pauseButton = view.findViewById(R.id.btn_pause);
        nextButton = view.findViewById(R.id.btn_next);

        layout.setBackgroundResource(layoutRes);
        musicIcon.setImageDrawable(iconDrawable);
        prevButton.setImageResource(prevRes);
        nextButton.setImageResource(nextRes);

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null && audioManager.isMusicActive()) {
            // Placeholders shown while music is active; updateSongInfo below replaces them when
            // the service is running.
            songTitle.setText("unknow");
            artistText.setText("unknow");
            pauseButton.setImageDrawable(pauseDrawable);
        } else {
            pauseButton.setImageDrawable(playDrawable);
        }

        updateSongInfo();
        playerPicker = new PlayerPickerDialog(context, 1, true);
    }

    private void bindClicks() {
        layout.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
    }

    private void setMusicActive(boolean isActive) {
        if (pauseButton != null) {
            pauseButton.setImageDrawable(isActive ? pauseDrawable : playDrawable);
        }
    }

    /**
     * Leaves the text unchanged unless the service is running and music is active.
     */
    public void updateSongInfo() {
        if (VbService.getInstance() != null && audioManager != null && audioManager.isMusicActive()) {
            if (songTitle != null) {
                songTitle.setText(VbService.getInstance().getSong());
            }
            if (artistText != null) {
                artistText.setText(VbService.getInstance().getArtist());
            }
        }
    }

    /**
     * Besides returning the state, it swaps the play/pause image to match.
     */
    public boolean checkMusicActive() {
        boolean isActive = audioManager != null && audioManager.isMusicActive();
        setMusicActive(isActive);
        return isActive;
    }

    public void refreshTextViews() {
        PlaybackMonitor.TrackInfoHelper.resetViews(songTitle, artistText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_layout:
                // Reversed compared with the buttons: in system mode with nothing playing the
                // picker is shown; otherwise the player is opened.
                if (systemControl && (audioManager == null || !audioManager.isMusicActive())) {
                    if (playerPicker != null) playerPicker.show();
                } else {
                    if (playerPicker != null) playerPicker.openPlayer();
                }
                break;
            case R.id.btn_prev:
                // Sends the command once system control is off or music is playing; otherwise the
                // user is asked to pick a player first. Play/pause and next follow the same rule.
                if (!systemControl || (audioManager != null && audioManager.isMusicActive())) {
                    MediaUtils.Controls.previous(getContext());
                } else {
                    if(playerPicker!=null) playerPicker.show();
                }
                break;
            case R.id.btn_pause:
                if (!systemControl || (audioManager != null && audioManager.isMusicActive())) {
                    MediaUtils.Controls.playPause(getContext());
                } else {
                    if(playerPicker!=null) playerPicker.show();
                }
                break;
            case R.id.btn_next:
                if (!systemControl || (audioManager != null && audioManager.isMusicActive())) {
                    MediaUtils.Controls.next(getContext());
                } else {
                    if(playerPicker!=null) playerPicker.show();
                }
                break;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            // textColors is indexed by theme, which stays 0 until setTheme is called.
            songTitle.setTextColor(getResources().getColor(CooApplication.getInstance().textColors[theme]));
        } else {
            songTitle.setTextColor(getResources().getColor(R.color.darkColor));
        }
        // Selecting the icon and pause button makes their state lists show the "on" images.
        musicIcon.setSelected(enabled);
        pauseButton.setSelected(enabled);
    }

    public void setSongInfo(Intent intent) {
        // In system mode with nothing playing, the generic music and open-player labels are shown
        // and the intent is ignored.
        if (systemControl && (audioManager == null || !audioManager.isMusicActive())) {
            songTitle.setText(getResources().getString(R.string.music));
            artistText.setText(getResources().getString(R.string.equalizer_open_player));
        } else {
            // readSongInfo fills the two views from the intent; a toast appears when the resulting
            // state is not playing.
            if (!PlaybackMonitor.TrackInfoHelper.isStatePlaying(PlaybackMonitor.TrackInfoHelper.readSongInfo(intent, songTitle, artistText))) {
                Toast.makeText(getContext(), getResources().getString(R.string.toast_song_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void setStateChange(boolean isPlaying) {
        // From now on clicks and setSongInfo no longer consult AudioManager.
        systemControl = false;
        setMusicActive(isPlaying);
    }

    public void setTheme(int theme) {
        this.theme = theme;
        // Theme 1 picks the dark title colour and any other value the light one; the stored theme
        // also sets the song title colour on the next setEnabled(true).
        int color = theme == 1 ? getResources().getColor(R.color.titleDarkColor) : getResources().getColor(R.color.titleLightColor);
        this.artistText.setTextColor(color);
    }
}
