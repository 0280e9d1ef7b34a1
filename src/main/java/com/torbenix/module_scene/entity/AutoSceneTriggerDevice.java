/*
 * Builds a trigger from a Device and a chosen open or closed state. It travels between screens as
 * one Gson JSON string inside the parcel, so the field names are the keys read back on the other
 * side.
 */
package com.torbenix.module_scene.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.torbenix.service_device.db.entity.Device;

/**
 * The device that triggers an automation (stored as JSON in triggerDeviceState), with the chosen
 * condition: open (true) or closed (false), its text and, for a temperature sensor, the limit.
 */
public class AutoSceneTriggerDevice implements Parcelable {
    private String id;
    private String zigbeeMac;
    private String odIndex;
    private String deviceType;
    private String productType;
    private boolean isOpen;
    private String stateDes;
    private String temperature;

    /**
     * Only identity fields are copied; stateDes and temperature stay null until their setters are
     * called.
     */
    public AutoSceneTriggerDevice(Device device, boolean isOpen) {
        this.id = device.getId();
        this.zigbeeMac = device.getZigbeeMac();
        this.odIndex = device.getOdIndex();
        this.deviceType = device.getDeviceType();
        this.productType = device.getProductType();
        this.isOpen = isOpen;
    }

    public String getId() { return id; }
    public String getZigbeeMac() { return zigbeeMac; }
    public String getOdIndex() { return odIndex; }
    public String getDeviceType() { return deviceType; }
    public String getProductType() { return productType; }
    public boolean isIsOpen() { return isOpen; }
    public String getStateDes() { return stateDes; }
    public void setStateDes(String stateDes) { this.stateDes = stateDes; }
    public String getTemperature() { return temperature; }
    public void setTemperature(String temperature) { this.temperature = temperature; }

    /**
     * The whole object goes in as a single JSON string and the flags are ignored, so renaming a
     * field changes the key that createFromParcel looks for.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) { dest.writeString(new Gson().toJson(this)); }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<AutoSceneTriggerDevice> CREATOR = new Creator<AutoSceneTriggerDevice>() {
        @Override
        public AutoSceneTriggerDevice createFromParcel(Parcel in) {
            // Gson fills the fields directly rather than calling the Device constructor, and keys
            // missing from the JSON leave their fields at default values.
            return new Gson().fromJson(in.readString(), AutoSceneTriggerDevice.class);
        }

        @Override
        public AutoSceneTriggerDevice[] newArray(int size) { return new AutoSceneTriggerDevice[size]; }
    };
}
