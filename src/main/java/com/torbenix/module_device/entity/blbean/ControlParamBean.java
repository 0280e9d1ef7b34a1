package com.torbenix.module_device.entity.blbean;

/**
 * The control of a JcSwitchEntity: its type (TurnOnRequest, SetModeRequest ...) and its values.
 */
public class ControlParamBean {
    public String controlType;
    public Actions actions;

    public void setControlType(String controlType) { this.controlType = controlType; }

    public void setActions(Actions actions) { this.actions = actions; }
}
