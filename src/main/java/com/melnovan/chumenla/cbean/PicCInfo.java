/*
 * Describes one picture by its path and an int flag, and lets Android pass it between components
 * as a Parcelable. writeToParcel writes the path and then the flag, and CREATOR reads them back in
 * that same order.
 */
package com.melnovan.chumenla.cbean;

import android.os.Parcel;
import android.os.Parcelable;

public class PicCInfo implements Parcelable {

    private String path;//照片路径
    /**
     * The class assigns no meaning to particular values of urlOrFile; it stores and returns
     * whatever int it is given.
     */
    private int urlOrFile;//区分文件图片和url图片

    public PicCInfo() {
    }

    public PicCInfo(String path, int urlOrFile) {
        this.path = path;
        this.urlOrFile = urlOrFile;
    }

    public static final Parcelable.Creator<PicCInfo> CREATOR = new Creator<PicCInfo>() {
        //反序列化
        @Override
        public PicCInfo[] newArray(int size) {
            return new PicCInfo[size];
        }

        @Override
        public PicCInfo createFromParcel(Parcel in) {
        	// Builds the object through the no-argument constructor and the setters. The two reads
        	// must stay in the order writeToParcel writes them.
        	PicCInfo picInfo = new PicCInfo();

            picInfo.setPath(in.readString());
            picInfo.setUrlOrFile(in.readInt());
            return picInfo;
        }
    };

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getUrlOrFile() {
        return urlOrFile;
    }

    public void setUrlOrFile(int urlOrFile) {
        this.urlOrFile = urlOrFile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(path);
        out.writeInt(urlOrFile);
    }
}
