/*
 * Holds a tree of actions: each action may nest child actions of the same type, and its
 * ControlParam names a gateway and holds the Actions values to send. The whole tree, children
 * included, is turned into one Gson JSON string when parcelled and parsed back on the other side,
 * so every field name doubles as a JSON key.
 */
package com.torbenix.module_scene.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * One action of a scene or automation (stored as a JSON list in executeDeviceState): the device,
 * the gateway frame or server command {@code cmd}, its shown state and the delay before it runs.
 * Travels between screens as a Parcelable carrying the same JSON.
 */
public class SmartExecuteDevice implements Parcelable {
    private String deviceId;
    private String deviceType;
    private String identify;
    private String imgName;
    private String cmd;
    /**
     * state is an int code, while stateDes is the text shown for it.
     */
    private int state;
    private String stateDes;
    /**
     * The minute and second parts of the delay are kept as separate strings.
     */
    private String deleyTimeMinute;
    private String deleyTimeSecond;
    private int sort;
    /**
     * Null when the action has no children, and Gson then leaves the key out.
     */
    private ArrayList<SmartExecuteDevice> childExecuteDevices;
    private ControlParam controlParam;

    /**
     * The empty constructor lets Gson build instances in createFromParcel and lets callers fill
     * them through setters.
     */
    public SmartExecuteDevice() { }

    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public String getDeviceType() { return deviceType; }
    public void setDeviceType(String deviceType) { this.deviceType = deviceType; }
    public String getIdentify() { return identify; }
    public void setIdentify(String identify) { this.identify = identify; }
    public String getImgName() { return imgName; }
    public void setImgName(String imgName) { this.imgName = imgName; }
    public String getCmd() { return cmd; }
    public void setCmd(String cmd) { this.cmd = cmd; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public String getStateDes() { return stateDes; }
    public void setStateDes(String stateDes) { this.stateDes = stateDes; }
    public String getDeleyTimeMinute() { return deleyTimeMinute; }
    public void setDeleyTimeMinute(String deleyTimeMinute) { this.deleyTimeMinute = deleyTimeMinute; }
    public String getDeleyTimeSecond() { return deleyTimeSecond; }
    public void setDeleyTimeSecond(String deleyTimeSecond) { this.deleyTimeSecond = deleyTimeSecond; }
    public int getSort() { return sort; }
    public void setSort(int sort) { this.sort = sort; }
    public ArrayList<SmartExecuteDevice> getChildExecuteDevices() { return childExecuteDevices; }
    public void setChildExecuteDevices(ArrayList<SmartExecuteDevice> childExecuteDevices) { this.childExecuteDevices = childExecuteDevices; }
    public ControlParam getControlParam() { return controlParam; }
    public void setControlParam(ControlParam controlParam) { this.controlParam = controlParam; }

    /** The gateway the action goes through and the values it sets. */
    public static class ControlParam {
        /**
         * Both fields stay null until set, and a null actions is left out of the JSON.
         */
        private String gatewayMac;
        private Actions actions;

        public String getGatewayMac() { return gatewayMac; }
        public void setGatewayMac(String gatewayMac) { this.gatewayMac = gatewayMac; }
        public Actions getActions() { return actions; }
        public void setActions(Actions actions) { this.actions = actions; }
    }

    /** Values of a light or group action: on/off ("1"/"2"), gear, control or mode page and colour. */
    public static class Actions {
        /**
         * The boxed Integer fields (duration, setColorTemperature, modelIndex) can be null and are
         * then left out of the JSON. The int fields are always written, as 0 when never set.
         */
        private Integer duration;
        private String model;
        private String controlState;
        private int setBrightness;
        private Integer setColorTemperature;
        private int colorMode;
        /**
         * colorR, colorG and colorB hold one colour's components as separate ints.
         */
        private int colorR;
        private int colorG;
        private int colorB;
        private Integer modelIndex;

        public Integer getDuration() { return duration; }
        public void setDuration(Integer duration) { this.duration = duration; }
        public String getModel() { return model; }
        public void setModel(String model) { this.model = model; }
        public String getControlState() { return controlState; }
        public void setControlState(String controlState) { this.controlState = controlState; }
        public int getSetBrightness() { return setBrightness; }
        public void setSetBrightness(int setBrightness) { this.setBrightness = setBrightness; }
        public Integer getSetColorTemperature() { return setColorTemperature; }
        public void setSetColorTemperature(Integer setColorTemperature) { this.setColorTemperature = setColorTemperature; }
        public int getColorMode() { return colorMode; }
        public void setColorMode(int colorMode) { this.colorMode = colorMode; }
        public int getColorR() { return colorR; }
        public void setColorR(int colorR) { this.colorR = colorR; }
        public int getColorG() { return colorG; }
        public void setColorG(int colorG) { this.colorG = colorG; }
        public int getColorB() { return colorB; }
        public void setColorB(int colorB) { this.colorB = colorB; }
        public Integer getModelIndex() { return modelIndex; }
        public void setModelIndex(Integer modelIndex) { this.modelIndex = modelIndex; }
    }

    /**
     * The nested ControlParam, Actions and child actions all go into the same string.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) { dest.writeString(new Gson().toJson(this)); }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<SmartExecuteDevice> CREATOR = new Creator<SmartExecuteDevice>() {
        @Override
        public SmartExecuteDevice createFromParcel(Parcel in) {
            // Missing keys leave fields at their defaults: null for objects and boxed values, 0
            // for int fields.
            return new Gson().fromJson(in.readString(), SmartExecuteDevice.class);
        }

        // Used by Parcel when an array of these is read.
        @Override
        public SmartExecuteDevice[] newArray(int size) { return new SmartExecuteDevice[size]; }
    };
}
