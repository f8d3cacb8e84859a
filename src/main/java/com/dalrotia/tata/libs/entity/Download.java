/*
 * Describes one download task (title, source url, target path, byte counts and a status from the
 * STATUS_ constants) that can be passed between Android components as a Parcelable.
 */
package com.dalrotia.tata.libs.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 下载任务
 * 
 */
public class Download implements Serializable, Parcelable {
	public static final int STATUS_WAIT = 0;
	public static final int STATUS_DOWNLOADING = 1;
	public static final int STATUS_COMPLETED = 2;
	public static final int STATUS_CANCELED = 3;
	
	public String title = null;
	public String url = null;
	public String saveAs = null;
	public long totalBytes = 0;
	public long downloadBytes = 0;
	public int status = STATUS_WAIT;
	
	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in a fixed order that createFromParcel must read back in the same
		// order. A new field has to be added at the same position in both methods.
		dest.writeString(title);
		dest.writeString(url);
		dest.writeString(saveAs);
		dest.writeLong(totalBytes);
		dest.writeLong(downloadBytes);
		dest.writeInt(status);
	}
	
	public static final Parcelable.Creator<Download> CREATOR = new Parcelable.Creator<Download>() {
		public Download createFromParcel(Parcel source) {
			Download entity = new Download();
			entity.title = source.readString();
			entity.url = source.readString();
			entity.saveAs = source.readString();
			entity.totalBytes = source.readLong();
			entity.downloadBytes = source.readLong();
			entity.status = source.readInt();
			return entity;
		}
		
		public Download[] newArray(int size) {
			return new Download[size];
		}
	};
}
