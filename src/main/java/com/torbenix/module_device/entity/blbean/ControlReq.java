package com.torbenix.module_device.entity.blbean;

/**
 * The control of an InfraredEntity.
 */
public class ControlReq {
    public String controlType;
    public InfraredActions actions;

    public void setActions(InfraredActions actions) { this.actions = actions; }
}
