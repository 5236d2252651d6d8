/*
 * Holds a song's ID, name, artist, URL and time, and lets Android pass it between components as a
 * Parcelable. writeToParcel writes the fields in a fixed order, and CREATOR reads them back in
 * that same order through the setters. The write list and the read list must therefore change
 * together.
 */
package com.melnovan.chumenla.cbean;

import android.os.Parcel;
import android.os.Parcelable;

public class MusicCInfo implements Parcelable {

    /**
     * 歌曲ID
     */
    private int SongID;

    /**
     * 歌曲名
     */
    private String SongName;
    /**
     * 歌手名
     */
    private String ArtistName;
    /**
     * 歌曲路径
     */
    private String SongUrl;
    /**
     * 歌曲时间
     */
    private int SongTime;


    public MusicCInfo() {
    }

    /**
     * Android looks up a public static field named CREATOR when it rebuilds a Parcelable, so
     * renaming this field or narrowing its access breaks unmarshalling.
     */
    public static final Parcelable.Creator<MusicCInfo> CREATOR = new Creator<MusicCInfo>() {
        //反序列化
        @Override
        public MusicCInfo[] newArray(int size) {
            return new MusicCInfo[size];
        }

        @Override
        public MusicCInfo createFromParcel(Parcel in) {
            // Reads int, String, String, String, int in exactly the order writeToParcel wrote
            // them. For example, a song with ID 7 and time 200 comes back as 7 and 200 only while
            // both orders match.
            MusicCInfo music = new MusicCInfo();

            music.setSongID(in.readInt());
            music.setSongName(in.readString());
            music.setArtistName(in.readString());
            music.setSongUrl(in.readString());
            music.setSongTime(in.readInt());

            return music;
        }
    };


    public int getSongID() {
        return SongID;
    }

    public void setSongID(int value) {
        this.SongID = value;
    }

    public String getSongName() {
        return SongName;
    }

    public void setSongName(String value) {
        this.SongName = value;
    }

    public String getArtistName() {
        return ArtistName;
    }

    public void setArtistName(String value) {
        this.ArtistName = value;
    }

    public String getSongUrl() {
        return SongUrl;
    }

    public void setSongUrl(String value) {
        this.SongUrl = value;
    }

    public int getSongTime() {
        return SongTime;
    }

    public void setSongTime(int value) {
        this.SongTime = value;
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(SongID);
        out.writeString(SongName);
        out.writeString(ArtistName);
        out.writeString(SongUrl);
        out.writeInt(SongTime);
    }
}
