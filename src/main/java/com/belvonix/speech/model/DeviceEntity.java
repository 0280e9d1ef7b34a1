/*
 * Carries one device's id, name and switch state across an Android Parcel, so a list of them can
 * travel in an Intent extra. The three strings are written and read back in one fixed order, and
 * the Parcel constructor, writeToParcel and CREATOR must all agree on that order.
 */
package com.belvonix.speech.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A device as sent to the voice app (id, name, switch state) in the "deviceList" extra. */
public class DeviceEntity implements Parcelable {
    private final String id;
    private final String name;
    private final String switchState;

    public DeviceEntity(String id, String name, String switchState) {
        this.id = id;
        this.name = name;
        this.switchState = switchState;
    }

    /**
     * Reads in the same order writeToParcel writes: id, name, switch state. Reordering either side
     * swaps the fields without any error.
     */
    protected DeviceEntity(Parcel in) {
        this(in.readString(), in.readString(), in.readString());
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public String getSwitchState() { return switchState; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(switchState);
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<DeviceEntity> CREATOR = new Creator<DeviceEntity>() {
        @Override
        public DeviceEntity createFromParcel(Parcel in) { return new DeviceEntity(in); }

        @Override
        public DeviceEntity[] newArray(int size) { return new DeviceEntity[size]; }
    };
}
