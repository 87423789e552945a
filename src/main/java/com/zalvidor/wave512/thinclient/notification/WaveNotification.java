/*
 * Carries a request code and a Notification as a Parcelable. writeToParcel writes the int and then
 * the notification, and the Parcel constructor reads them back in that same order; CREATOR calls
 * that constructor when the object is rebuilt on the receiving side. The two fields are final, so
 * an instance never changes after it is made.
 */
package com.zalvidor.wave512.thinclient.notification;

import android.app.Notification;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notification together with the request code it is shown under. It rides in an Intent to
 * WaveService, which shows request code 101 as its foreground notification.
 */
public class WaveNotification implements Parcelable {
    public final int requestCode;
    public final Notification notification;

    public WaveNotification(int requestCode, Notification notification) {
        this.requestCode = requestCode;
        this.notification = notification;
    }

    protected WaveNotification(Parcel in) {
        this.requestCode = in.readInt();
        // The notification is read with the Notification class's own loader so its parcelable
        // contents can be rebuilt. This read must stay second, matching the order in
        // writeToParcel.
        this.notification = in.readParcelable(Notification.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(requestCode);
        dest.writeParcelable(notification, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WaveNotification> CREATOR = new Creator<WaveNotification>() {
        @Override
        public WaveNotification createFromParcel(Parcel in) {
            return new WaveNotification(in);
        }

        @Override
        public WaveNotification[] newArray(int size) {
            return new WaveNotification[size];
        }
    };

    @Override
    public String toString() {
        return "WaveNotification{requestCode=" + requestCode + ", notification=" + notification + '}';
    }
}
