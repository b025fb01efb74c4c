/*
 * Holds one player report, made Parcelable so that MusicReceiver can attach it as an extra on the
 * status broadcast. writeToParcel and the Parcel constructor must keep the same field order:
 * package, title, artist, album, playing, session id. A new field has to be added at the same
 * place in both.
 */
package com.fenvaro.eqlibrary.receiver;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One player report: any field but packageName may be null, playing is null when the player did
 * not say, and sessionId is 0 when no audio session is known.
 */
public class MusicInfo implements Parcelable {
    private final String packageName;
    private final String title;
    private final String artist;
    private final String album;
    private final Boolean playing;
    private final int sessionId;

    public MusicInfo(String packageName, String title, String artist, String album, Boolean playing, int sessionId) {
        this.packageName = packageName;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.playing = playing;
        this.sessionId = sessionId;
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; any mismatch shifts every later
     * field.
     */
    protected MusicInfo(Parcel in) {
        packageName = in.readString();
        title = in.readString();
        artist = in.readString();
        album = in.readString();
        // readValue pairs with writeValue, which tags the type, so a null playing comes back as
        // null rather than false.
        playing = (Boolean) in.readValue(Boolean.class.getClassLoader());
        sessionId = in.readInt();
    }

    public String packageName() {
        return packageName;
    }

    public String title() {
        return title;
    }

    public String artist() {
        return artist;
    }

    public String album() {
        return album;
    }

    public Boolean playing() {
        return playing;
    }

    public int sessionId() {
        return sessionId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        // writeValue, rather than a plain boolean, keeps all three states: true, false and null.
        dest.writeValue(playing);
        dest.writeInt(sessionId);
    }

    @Override
    public int describeContents() {
        // The contents hold no file descriptors, so no flags are set.
        return 0;
    }

    public static final Creator<MusicInfo> CREATOR = new Creator<MusicInfo>() {
        @Override
        public MusicInfo createFromParcel(Parcel in) {
            return new MusicInfo(in);
        }

        @Override
        public MusicInfo[] newArray(int size) {
            return new MusicInfo[size];
        }
    };
}
