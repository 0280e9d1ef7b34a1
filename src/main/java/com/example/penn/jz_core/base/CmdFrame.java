/*
 * Builds uppercase hexadecimal command frames as strings. A nested command object first joins its
 * header fields with its sub-command's hex text, placing the sub-command's byte count just before
 * that text. A CmdFrame holding the command then wraps the result in the 2A head, an outer byte
 * count, a checksum from DataTypeUtil.getAddCheck and the 23 foot. Each constructor or setter
 * fills one command field, and only the get...FrameValue method for that field may be called. Byte
 * counts are taken as half the character length, so every hex field must carry two characters per
 * byte.
 */
package com.example.penn.jz_core.base;

import android.text.TextUtils;

import com.example.penn.jz_core.util.DataTypeUtil;

public class CmdFrame {
    /**
     * Written before the length byte of every frame; FRAME_FOOT closes the frame after the
     * checksum.
     */
    private static final String FRAME_HEAD = "2A";
    private static final String FRAME_FOOT = "23";

    /**
     * Each constructor sets only one of these nine fields and leaves the rest null. Each
     * get...FrameValue method reads only its own field, so calling one whose field was never set
     * throws NullPointerException.
     */
    private Command command;
    private NewCommand newCommand;
    private GearCommand GearCommand;
    private GroupCommand GroupCommand;
    private GroupAllCommand GroupAllCommand;
    private GroupPatternCommand groupPatternCommand;
    private CurtainsCommand curtainsCommand;
    private GroupCurtainsCommand groupCurtainsCommand;
    private PatternCommand patternCommand;



    /**
     * Wraps a general Command; getFrameValue is the matching builder.
     */
    public CmdFrame(Command command) {
        this.command = command;
    }
    /**
     * Replaces the command that getFrameValue reads; the frame caches nothing, so the next call
     * uses the new command.
     */
    public void setCommand(Command command) {
        this.command = command;
    }
    public CmdFrame(CurtainsCommand curtainsCommand) {
        this.curtainsCommand = curtainsCommand;
    }
    public void setCurtainsCommand(CurtainsCommand curtainsCommand) {
        this.curtainsCommand = curtainsCommand;
    }
    public CmdFrame(NewCommand newCommand) {
        this.newCommand = newCommand;
    }
    public void setNewCommand(NewCommand newCommand) {
        this.newCommand = newCommand;
    }
    public CmdFrame(GearCommand command) {
        this.GearCommand = command;
    }
    public void setGearCommand(GearCommand command) {
        this.GearCommand = command;
    }
    public CmdFrame(GroupCurtainsCommand groupCurtainsCommand) {
        this.groupCurtainsCommand = groupCurtainsCommand;
    }
    public void setGroupCurtainsCommand(GroupCurtainsCommand groupCurtainsCommand) {
        this.groupCurtainsCommand = groupCurtainsCommand;
    }
    public CmdFrame(GroupCommand command) {
        this.GroupCommand = command;
    }
    public void setGroupCommand(GroupCommand command) {
        this.GroupCommand = command;
    }
    public CmdFrame(GroupAllCommand command) {
        this.GroupAllCommand = command;
    }
    public void setGroupAllCommand(GroupAllCommand command) {
        this.GroupAllCommand = command;
    }
    public CmdFrame(GroupPatternCommand groupPatternCommand) {
        this.groupPatternCommand = groupPatternCommand;
    }
    public void setGroupPatternCommand(GroupPatternCommand groupPatternCommand) {
        this.groupPatternCommand = groupPatternCommand;
    }
    public CmdFrame(PatternCommand patternCommand) {
        this.patternCommand = patternCommand;
    }
    public void setPatternCommand(PatternCommand patternCommand) {
        this.patternCommand = patternCommand;
    }
    // Frame layout: head, payload length in bytes, payload, additive checksum, foot
    public String getFrameValue() {
        // The payload is hex text, so length()/2 gives its byte count: a 14-character payload
        // gives 7, which decimalToHex turns into the length field. An odd character count is
        // rounded down by integer division.
        String cmdValue = command.getCmdValue();
        // The checksum covers only the payload, not the head or length. The final toUpperCase also
        // normalises any lowercase hex passed in through address or option strings.
        return (FRAME_HEAD + DataTypeUtil.decimalToHex(cmdValue.length() / 2) + cmdValue + DataTypeUtil.getAddCheck(cmdValue) + FRAME_FOOT).toUpperCase();
    }
    /**
     * Same framing as getFrameValue, applied to a NewCommand; it needs a NewCommand supplied
     * through the constructor or setNewCommand.
     */
    public String getnewFrameValue() {
        String cmdValue = newCommand.getNewFrameValue();
        return (FRAME_HEAD + DataTypeUtil.decimalToHex(cmdValue.length() / 2) + cmdValue + DataTypeUtil.getAddCheck(cmdValue) + FRAME_FOOT).toUpperCase();
    }
    /**
     * Frames a GroupCommand payload; needs the GroupCommand constructor or setGroupCommand to have
     * been used.
     */
    public String getGroupFrameValue() {
        String cmdValue = GroupCommand.getGroupFrameValue();
        return (FRAME_HEAD + DataTypeUtil.decimalToHex(cmdValue.length() / 2) + cmdValue + DataTypeUtil.getAddCheck(cmdValue) + FRAME_FOOT).toUpperCase();
    }
    /**
     * Frames a GearCommand payload with the same head, length, checksum and foot rules.
     */
    public String getGearFrameValue() {
        String cmdValue = GearCommand.getGearFrameValue();
        return (FRAME_HEAD + DataTypeUtil.decimalToHex(cmdValue.length() / 2) + cmdValue + DataTypeUtil.getAddCheck(cmdValue) + FRAME_FOOT).toUpperCase();
    }
    /**
     * Frames a GroupAllCommand payload; throws NullPointerException if no GroupAllCommand was set.
     */
    public String getGroupAllFrameValue() {
        String cmdValue = GroupAllCommand.getGroupAllFrameValue();
        return (FRAME_HEAD + DataTypeUtil.decimalToHex(cmdValue.length() / 2) + cmdValue + DataTypeUtil.getAddCheck(cmdValue) + FRAME_FOOT).toUpperCase();
    }
    /**
     * Frames a GroupPatternCommand payload built from a GroupPatternSubCommand.
     */
    public String getGroupPatternFrameValue() {
        String cmdValue = groupPatternCommand.getGroupPatternFrameValue();
        return (FRAME_HEAD + DataTypeUtil.decimalToHex(cmdValue.length() / 2) + cmdValue + DataTypeUtil.getAddCheck(cmdValue) + FRAME_FOOT).toUpperCase();
    }
    /**
     * Frames a CurtainsCommand payload, whose index is always ODIndex._4010.
     */
    public String getCurtainsFrameValue() {
        String cmdValue = curtainsCommand.getCurtainsCmdValue();
        return (FRAME_HEAD + DataTypeUtil.decimalToHex(cmdValue.length() / 2) + cmdValue + DataTypeUtil.getAddCheck(cmdValue) + FRAME_FOOT).toUpperCase();
    }
    /**
     * Frames a GroupCurtainsCommand payload; needs setGroupCurtainsCommand or the matching
     * constructor.
     */
    public String getGroupCurtainsFrameValue() {
        String cmdValue = groupCurtainsCommand.getGroupCurtainsCommandFrameValue();
        return (FRAME_HEAD + DataTypeUtil.decimalToHex(cmdValue.length() / 2) + cmdValue + DataTypeUtil.getAddCheck(cmdValue) + FRAME_FOOT).toUpperCase();
    }
    /**
     * Reads PatternCommand.getNewFrameValue. That method shares its name with NewCommand's builder
     * but lays out a PatternSubCommand.
     */
    public String getPatternFrameValue() {
        String cmdValue = patternCommand.getNewFrameValue();
        return (FRAME_HEAD + DataTypeUtil.decimalToHex(cmdValue.length() / 2) + cmdValue + DataTypeUtil.getAddCheck(cmdValue) + FRAME_FOOT).toUpperCase();
    }
    /**
     * Payload builder for group pattern commands. Where the single-device commands write a
     * destination format and destination address, it writes the literal 02 and then srcGroup.
     */
    public static class GroupPatternCommand {
        private final CmdID cmdID;
        private final String bytegroup;
        private final String srcAddr;
        /**
         * Written straight after srcAddr, in the slot that single-device commands use for the
         * destination address.
         */
        private final String srcGroup;
        private final ODIndex index;
        private final String subIndex;
        private final GroupPatternSubCommand groupPatternSubCommand;
        public GroupPatternCommand(CmdID cmdID, String bytegroup, String srcAddr, String srcGroup, ODIndex index, String subIndex, GroupPatternSubCommand groupPatternSubCommand) {
            this.cmdID = cmdID;
            this.bytegroup = bytegroup;
            this.srcAddr = srcAddr;
            this.srcGroup = srcGroup;
            this.index = index;
            this.subIndex = subIndex;
            this.groupPatternSubCommand = groupPatternSubCommand;
        }
        public String getGroupPatternFrameValue() {
            String subCommandValue = groupPatternSubCommand.getGroupPatternSubCommandValue();
            // Byte count of the sub-command: a 12-character sub-command gives 6, passed to
            // decimalToHex.
            String value = DataTypeUtil.decimalToHex(subCommandValue.length() / 2);
            // The order is command id, 02, source address, group, index text, sub-index, count,
            // sub-command. The count is dropped whenever decimalToHex yields exactly "00", so the
            // sub-command then follows the sub-index directly.
            return cmdID.getVal() + "02" + srcAddr + srcGroup + index.getVal() + subIndex + (TextUtils.equals("00", value) ? "" : value) + subCommandValue;
        }
    }
    /**
     * Payload builder for group-all commands; same layout as GroupPatternCommand, but with a
     * GroupsingleAllSubCommand as the data part.
     */
    public static class GroupAllCommand {
        private final CmdID cmdID;
        private final String bytegroup;
        private final String srcAddr;
        private final String srcGroup;
        private final ODIndex index;
        private final String subIndex;
        private final GroupsingleAllSubCommand GroupsingleAllSubCommand;
        public GroupAllCommand(CmdID cmdID, String bytegroup, String srcAddr, String srcGroup, ODIndex index, String subIndex, GroupsingleAllSubCommand command) {
            this.cmdID = cmdID;
            this.bytegroup = bytegroup;
            this.srcAddr = srcAddr;
            this.srcGroup = srcGroup;
            this.index = index;
            this.subIndex = subIndex;
            this.GroupsingleAllSubCommand = command;
        }

        public String getGroupAllFrameValue() {
            String subCommandValue = GroupsingleAllSubCommand.getGroupsingleAllSubCommandValue();
            String value = DataTypeUtil.decimalToHex(subCommandValue.length() / 2);
            // Same field order as the other group builders: literal 02 in place of the destination
            // format, srcGroup in place of the destination, and the count left out when it is
            // "00".
            return cmdID.getVal() + "02" + srcAddr + srcGroup + index.getVal() + subIndex + (TextUtils.equals("00", value) ? "" : value) + subCommandValue;
        }
    }
    /**
     * Payload builder for single-group commands carrying a GroupsingleSubCommand.
     */
    public static class GroupCommand {
        private final CmdID cmdID;
        private final String bytegroup;
        private final String srcAddr;
        private final String srcGroup;
        private final ODIndex index;
        private final String subIndex;
        private final GroupsingleSubCommand GroupsingleSubCommand;
        public GroupCommand(CmdID cmdID,String bytegroup, String srcAddr,String srcGroup,
                       ODIndex index, String subIndex, GroupsingleSubCommand command) {
            this.cmdID = cmdID;
            this.bytegroup = bytegroup;
            this.srcAddr = srcAddr;
            this.srcGroup = srcGroup;
            this.index = index;
            this.subIndex = subIndex;
            this.GroupsingleSubCommand = command;
        }
        public String getGroupFrameValue() {
            String subCommandValue = GroupsingleSubCommand.getGroupsingleSubCommandValue();
            String value = DataTypeUtil.decimalToHex(subCommandValue.length() / 2);
            // The 02 literal and srcGroup take the destination-format and destination-address
            // slots used by Command; the sub-command count is left out when decimalToHex returns
            // "00".
            return cmdID.getVal() +"02" + srcAddr+srcGroup + index.getVal() + subIndex + (TextUtils.equals("00", value) ? "" : value) + subCommandValue;
        }
    }
    /**
     * Payload builder addressed to one destination and carrying a GearSubCommand.
     */
    public static class GearCommand {
        private final CmdID cmdID;
        /**
         * Its getVal() text fills the slot that the group builders fill with the literal 02.
         */
        private final DstAddrFmt dstAddrFmt;
        private final String srcAddr;
        private final String dstAddr;
        private final ODIndex index;
        private final String subIndex;
        private final GearSubCommand GearsubCommand;
        public GearCommand(CmdID cmdID, DstAddrFmt dstAddrFmt, String srcAddr,String dstAddr,
                       ODIndex index, String subIndex, GearSubCommand command) {
            this.cmdID = cmdID;
            this.dstAddrFmt = dstAddrFmt;
            this.srcAddr = srcAddr;
            this.dstAddr = dstAddr;
            this.index = index;
            this.subIndex = subIndex;
            this.GearsubCommand = command;
        }
        public String getGearFrameValue() {
            String subCommandValue = GearsubCommand.getSubCommandValue();
            String value = DataTypeUtil.decimalToHex(subCommandValue.length() / 2);
            // Layout: command id, destination format, source then destination address, index text,
            // sub-index, optional count, sub-command.
            return cmdID.getVal() + dstAddrFmt.getVal() + srcAddr+dstAddr + index.getVal() + subIndex + (TextUtils.equals("00", value) ? "" : value) + subCommandValue;
        }
    }

    /**
     * Payload builder addressed to one destination and carrying a PatternSubCommand, whose layout
     * has fixed and repeated parts.
     */
    public static class PatternCommand {
        private final CmdID cmdID;
        private final DstAddrFmt dstAddrFmt;
        private final String srcAddr;
        private final String dstAddr;
        private final ODIndex index;
        private final String subIndex;
        private final PatternSubCommand patternSubCommand;
        public PatternCommand(CmdID cmdID, DstAddrFmt dstAddrFmt, String srcAddr,String dstAddr,
                       ODIndex index, String subIndex, PatternSubCommand patternSubCommand) {
            this.cmdID = cmdID;
            this.dstAddrFmt = dstAddrFmt;
            this.srcAddr = srcAddr;
            this.dstAddr = dstAddr;
            this.index = index;
            this.subIndex = subIndex;
            this.patternSubCommand = patternSubCommand;
        }

        public String getNewFrameValue() {
            String subCommandValue = patternSubCommand.getPatternSubCommandValue();
            String value = DataTypeUtil.decimalToHex(subCommandValue.length() / 2);
            // A PatternSubCommand with 18 hex characters gives a count of 9, inserted after
            // subIndex unless decimalToHex returns "00".
            return cmdID.getVal() + dstAddrFmt.getVal() + srcAddr+dstAddr + index.getVal() + subIndex + (TextUtils.equals("00", value) ? "" : value) + subCommandValue;
        }
    }
    /**
     * Payload builder addressed to one destination and carrying a NewSubCommand.
     */
    public static class NewCommand {
        private final CmdID cmdID;
        private final DstAddrFmt dstAddrFmt;
        private final String srcAddr;
        private final String dstAddr;
        private final ODIndex index;
        private final String subIndex;
        private final NewSubCommand newsubCommand;
        public NewCommand(CmdID cmdID, DstAddrFmt dstAddrFmt, String srcAddr,String dstAddr,
                       ODIndex index, String subIndex, NewSubCommand newsubCommand) {
            this.cmdID = cmdID;
            this.dstAddrFmt = dstAddrFmt;
            this.srcAddr = srcAddr;
            this.dstAddr = dstAddr;
            this.index = index;
            this.subIndex = subIndex;
            this.newsubCommand = newsubCommand;
        }

        public String getNewFrameValue() {
            String subCommandValue = newsubCommand.getSubCommandValue();
            String value = DataTypeUtil.decimalToHex(subCommandValue.length() / 2);
            // Same layout as Command.getCmdValue; only the sub-command type differs.
            return cmdID.getVal() + dstAddrFmt.getVal() + srcAddr+dstAddr + index.getVal() + subIndex + (TextUtils.equals("00", value) ? "" : value) + subCommandValue;
        }
    }
    /**
     * Payload builder for curtain control addressed to one destination. It takes no index
     * argument.
     */
    public static class CurtainsCommand {
        private final CmdID cmdID;
        private final DstAddrFmt dstAddrFmt;
        private final String srcAddr;
        private final String dstAddr;
        private final ODIndex index;
        private final String subIndex;

        private final CurtainsSubCommand curtainsSubCommand;
        public CurtainsCommand(CmdID cmdID, DstAddrFmt dstAddrFmt, String srcAddr, String dstAddr, String subIndex, CurtainsSubCommand curtainsSubCommand) {
            this.cmdID = cmdID;
            this.dstAddrFmt = dstAddrFmt;
            this.srcAddr = srcAddr;
            this.dstAddr = dstAddr;
            // Fixed here: every curtain payload carries ODIndex._4010's text whatever the caller
            // passes.
            this.index = ODIndex._4010;
            this.subIndex = subIndex;
            this.curtainsSubCommand = curtainsSubCommand;
        }

        public String getCurtainsCmdValue() {
            String subCommandValue = curtainsSubCommand.getCurtainsSubCommandValue();
            String value = DataTypeUtil.decimalToHex(subCommandValue.length() / 2);
            // The sub-command count is computed from state and newtime as well as data, so those
            // parts must also be whole hex bytes.
            return cmdID.getVal() + dstAddrFmt.getVal() + srcAddr+dstAddr + index.getVal() + subIndex + (TextUtils.equals("00", value) ? "" : value) + subCommandValue;
        }
    }
    /**
     * Payload builder for curtain control sent to a group; it uses the literal 02 and srcGroup in
     * place of a destination format and address.
     */
    public static class GroupCurtainsCommand {
        private final CmdID cmdID;
        private final String bytegroup;
        private final String srcAddr;
        private final String srcGroup;
        private final ODIndex index;
        private final String subIndex;
        private final GroupCurtainsSubCommand groupCurtainsSubCommand;
        public GroupCurtainsCommand(CmdID cmdID, String bytegroup, String srcAddr,String srcGroup,
                       ODIndex index, String subIndex, GroupCurtainsSubCommand groupCurtainsSubCommand) {
            this.cmdID = cmdID;
            this.bytegroup = bytegroup;
            this.srcAddr = srcAddr;
            this.srcGroup = srcGroup;
            this.index = index;
            this.subIndex = subIndex;
            this.groupCurtainsSubCommand = groupCurtainsSubCommand;
        }
        public String getGroupCurtainsCommandFrameValue() {
            String subCommandValue = groupCurtainsSubCommand.getGroupCurtainsSubCommandValue();
            String value = DataTypeUtil.decimalToHex(subCommandValue.length() / 2);
            // Same ordering as the other group builders, with a GroupCurtainsSubCommand as the
            // data part.
            return cmdID.getVal() +"02" + srcAddr+srcGroup + index.getVal() + subIndex + (TextUtils.equals("00", value) ? "" : value) + subCommandValue;
        }
    }
    /**
     * General payload builder with four constructors. These let callers omit the destination
     * address, or the index and sub-index, by substituting empty text or ODIndex._null.
     */
    public static class Command {
        private final CmdID cmdID;
        private final DstAddrFmt dstAddrFmt;
        private final String srcAddr;
        private final String dstAddr;
        private final ODIndex index;
        private final String subIndex;
        private final SubCommand subCommand;

        /**
         * Full form: every header field is supplied by the caller.
         */
        public Command(CmdID cmdID, DstAddrFmt dstAddrFmt, String srcAddr, String dstAddr, ODIndex index, String subIndex, SubCommand subCommand) {
            this.cmdID = cmdID;
            this.dstAddrFmt = dstAddrFmt;
            this.srcAddr = srcAddr;
            this.dstAddr = dstAddr;
            this.index = index;
            this.subIndex = subIndex;
            this.subCommand = subCommand;
        }
        /**
         * Form without a destination address: dstAddr is empty, so the index text follows srcAddr
         * directly.
         */
        public Command(CmdID cmdID, DstAddrFmt dstAddrFmt, String srcAddr, ODIndex index,String subIndex, SubCommand subCommand) {
            this.cmdID = cmdID;
            this.dstAddrFmt = dstAddrFmt;
            this.srcAddr = srcAddr;
            this.dstAddr = "";
            this.index = index;
            this.subIndex =subIndex;
            this.subCommand = subCommand;
        }
        /**
         * Form without destination, index or sub-index. dstAddr and subIndex are empty and index
         * is ODIndex._null, whose getVal() text sits between srcAddr and the count.
         */
        public Command(CmdID cmdID, DstAddrFmt dstAddrFmt, String srcAddr, SubCommand subCommand) {
            this.cmdID = cmdID;
            this.dstAddrFmt = dstAddrFmt;
            this.srcAddr = srcAddr;
            this.dstAddr = "";
            this.index = ODIndex._null;
            this.subIndex = "";
            this.subCommand = subCommand;
        }
        /**
         * Keeps the destination address but, like the previous form, uses ODIndex._null and an
         * empty sub-index.
         */
        public Command(CmdID cmdID, DstAddrFmt dstAddrFmt, String srcAddr, String dstAddr, SubCommand subCommand) {
            this.cmdID = cmdID;
            this.dstAddrFmt = dstAddrFmt;
            this.srcAddr = srcAddr;
            this.dstAddr = dstAddr;
            this.index = ODIndex._null;
            this.subIndex = "";
            this.subCommand = subCommand;
        }
        public String getCmdValue() {
            String subCommandValue = subCommand.getSubCommandValue();
            String value = DataTypeUtil.decimalToHex(subCommandValue.length() / 2);
            // For a SubCommand with empty options and data "0a0b": 4 characters give a count of 2,
            // and the data part is appended as 0A0B.
            return cmdID.getVal() + dstAddrFmt.getVal() + srcAddr+dstAddr + index.getVal() + subIndex + (TextUtils.equals("00", value) ? "" : value) + subCommandValue;
        }
    }
    /**
     * Sub-command for GroupAllCommand. It concatenates options, data and five optional hex parts.
     */
    public static class GroupsingleAllSubCommand {
        private String subIndexOptions;
        private String data;
        private  String gear;
        private  String newtime;
        private String sewenheliangdu;
        private  String Brightness;
        private  String ColorTemperature;

        /**
         * Single-argument form: every part except data is empty, so the value is just data in
         * upper case.
         */
        public  GroupsingleAllSubCommand(String data){
            this.subIndexOptions="";
            this.data=data;
            this.gear="";
            this.newtime="";
            this.sewenheliangdu="";
            this.Brightness="";
            this.ColorTemperature="";
        }
        /**
         * The parameter order here matches the order in which the parts are appended.
         */
        public GroupsingleAllSubCommand(String subIndexOptions, String data,String gear,String newtime,String sewenheliangdu,String Brightness,String ColorTemperature) {
            this.subIndexOptions = subIndexOptions;
            this.data = data;
            this.gear=gear;
            this.newtime=newtime;
            this.sewenheliangdu=sewenheliangdu;
            this.Brightness=Brightness;
            this.ColorTemperature=ColorTemperature;
        }
        public String getGroupsingleAllSubCommandValue() {
            // Only data is uppercased here; the other parts are appended as given and are
            // normalised only by CmdFrame's final toUpperCase. data must not be null because
            // toUpperCase is called on it.
            String value = subIndexOptions + data.toUpperCase()+gear+newtime+sewenheliangdu+Brightness+ColorTemperature;
            return value;
        }
    }
    /**
     * Sub-command for GroupCommand; same parts as GroupsingleAllSubCommand, with time instead of
     * newtime.
     */
    public static class GroupsingleSubCommand {
        private final String subIndexOptions;
        private final String data;
        private  String gear;
        private  String time;
        private  String Brightness;
        private  String ColorTemperature;
        private  String sewenheliangdu;

        public GroupsingleSubCommand(String data){
            this.subIndexOptions="";
            this.data=data;
            this.gear="";
            this.time="";
            this.Brightness="";
            this.ColorTemperature="";
            this.sewenheliangdu="";
        }
        /**
         * The last three parameters are Brightness, ColorTemperature, sewenheliangdu, but the
         * value writes them in a different order.
         */
        public GroupsingleSubCommand(String subIndexOptions, String data,String gear,String time,String Brightness,String ColorTemperature,String sewenheliangdu) {
            this.subIndexOptions = subIndexOptions;
            this.data = data;
            this.gear=gear;
            this.time=time;
            this.Brightness=Brightness;
            this.ColorTemperature=ColorTemperature;
            this.sewenheliangdu=sewenheliangdu;
        }
        public String getGroupsingleSubCommandValue() {
            // Appends Brightness, then sewenheliangdu, then ColorTemperature. With arguments "32",
            // "10", "05" for Brightness, ColorTemperature, sewenheliangdu, the tail is 320510.
            return subIndexOptions + data.toUpperCase()+gear+time+Brightness+sewenheliangdu+ColorTemperature;
        }
    }
    /**
     * Sub-command for GearCommand; its value is options, data, gear, time, sewenheliangdu,
     * Brightness, ColorTemperature.
     */
    public static class GearSubCommand {
        private String subIndexOptions;
        private final String data;
        private  String gear;
        private  String time;
        private  String Brightness;
        private  String ColorTemperature;
        private  String sewenheliangdu;

        /**
         * Only data is set; the other parts are empty, so the value is the uppercased data alone.
         */
        public GearSubCommand(String data){
            this.subIndexOptions="";
            this.data=data;
            this.gear="";
            this.time="";
            this.Brightness="";
            this.ColorTemperature="";
            this.sewenheliangdu="";
        }
        /**
         * Parameter order matches the output order, so arguments are written exactly as listed.
         */
        public GearSubCommand(String subIndexOptions, String data,String gear,String time,String sewenheliangdu,String Brightness,String ColorTemperature) {
            this.subIndexOptions = subIndexOptions;
            this.data = data;
            this.gear=gear;
            this.time=time;
            this.sewenheliangdu=sewenheliangdu;
            this.Brightness=Brightness;
            this.ColorTemperature=ColorTemperature;
        }
        public String getSubCommandValue() {
            // Each part adds its characters to the count computed by GearCommand, so each should
            // be whole hex bytes.
            return subIndexOptions + data.toUpperCase()+gear+time+sewenheliangdu+Brightness+ColorTemperature;
        }
    }
    /**
     * Sub-command for PatternCommand. It has no single-argument form, so all seven parts must be
     * supplied.
     */
    public static class PatternSubCommand {
        private final String subIndexOptions;
        private final String data;
        private final String model;
        private final String gear;
        private final String time;
        private final String brightness;
        private final String colorTemperature;
        public PatternSubCommand(String subIndexOptions, String data, String model, String gear, String time, String brightness, String colorTemperature) {
            this.subIndexOptions = subIndexOptions;
            this.data = data;
            this.model = model;
            this.gear = gear;
            this.time = time;
            this.brightness = brightness;
            this.colorTemperature = colorTemperature;
        }
        public String getPatternSubCommandValue() {
            // A literal 00 is inserted after gear, and the brightness and colorTemperature pair is
            // written twice. With empty options and data 01, model 02, gear 03, time 04,
            // brightness 50, colorTemperature 60, the result is 010203000450605060, which is 9
            // bytes.
            return subIndexOptions + data.toUpperCase() + model + gear +"00"+time+brightness+colorTemperature+brightness+colorTemperature;
        }
    }
    /**
     * Sub-command for NewCommand; its layout is identical to GearSubCommand's.
     */
    public static class NewSubCommand {
        private final String subIndexOptions;
        private final String data;
        private  String gear;
        private  String time;
        private String sewenheliangdu;
        private  String Brightness;
        private  String ColorTemperature;

        /**
         * Data-only form; the other six parts are empty.
         */
        public  NewSubCommand(String data){
            this.subIndexOptions="";
            this.data=data;
            this.gear="";
            this.time="";
            this.sewenheliangdu="";
            this.Brightness="";
            this.ColorTemperature="";
        }
        public NewSubCommand(String subIndexOptions, String data,String gear,String time,String sewenheliangdu,String Brightness,String ColorTemperature) {
            this.subIndexOptions = subIndexOptions;
            this.data = data;
            this.gear=gear;
            this.time=time;
            this.sewenheliangdu=sewenheliangdu;
            this.Brightness=Brightness;
            this.ColorTemperature=ColorTemperature;
        }
        public String getSubCommandValue() {
            // Parts are joined in constructor-parameter order, with only data uppercased.
            return subIndexOptions + data.toUpperCase()+gear+time+sewenheliangdu+Brightness+ColorTemperature;
        }
    }
    /**
     * Sub-command for GroupPatternCommand; its layout mirrors PatternSubCommand, with mode in the
     * model position.
     */
    public static class GroupPatternSubCommand {
        private final String subIndexOptions;
        private final String data;
        private final String mode;
        private final String gear;
        private final String newtime;
        private final String brightness;
        private final String colorTemperature;
        /**
         * The time argument is stored in newtime and written in the same place time takes in
         * PatternSubCommand.
         */
        public GroupPatternSubCommand(String subIndexOptions, String data, String mode, String gear, String time, String brightness, String colorTemperature) {
            this.subIndexOptions = subIndexOptions;
            this.data = data;
            this.mode = mode;
            this.gear = gear;
            this.newtime = time;
            this.brightness = brightness;
            this.colorTemperature = colorTemperature;
        }
        public String getGroupPatternSubCommandValue() {
            // As in PatternSubCommand, the 00 literal follows gear, and brightness and
            // colorTemperature are each written twice, so two bytes of each pair appear as four.
            return subIndexOptions + data.toUpperCase() + mode + gear +"00"+newtime+brightness+colorTemperature+brightness+colorTemperature;
        }
    }
    /**
     * Smallest sub-command: optional options followed by data, used by Command.
     */
    public static class SubCommand {
        private final String subIndexOptions;
        private final String data;

        /**
         * Options are empty here, so the value is only the uppercased data.
         */
        public SubCommand(String data) {
            this.subIndexOptions = "";
            this.data = data;
        }
        public SubCommand(String subIndexOptions, String data) {
            this.subIndexOptions = subIndexOptions;
            this.data = data;
        }
        public String getSubCommandValue() {
            // data must be non-null; a null subIndexOptions would be concatenated as the text null
            // and break the byte count.
            return subIndexOptions + data.toUpperCase();
        }
    }
    /**
     * Sub-command for CurtainsCommand: options, data, state and newtime joined in that order.
     */
    public static class CurtainsSubCommand {
        private String subIndexOptions;
        private final String data;
        private  String state;
        private  String newtime;


        /**
         * Data-only form; state and newtime are empty, so the curtain payload carries data alone.
         */
        public  CurtainsSubCommand(String data){
            this.subIndexOptions="";

            this.data=data;
            this.state="";
            this.newtime="";
        }
        public CurtainsSubCommand(String subIndexOptions, String data,String state,String newtime) {
            this.subIndexOptions = subIndexOptions;
            this.data = data;
            this.state=state;
            this.newtime=newtime;
        }
        public String getCurtainsSubCommandValue() {
            // For empty options, data 01, state 02 and newtime 0A, the value is 01020A, 3 bytes;
            // only data is uppercased here.
            String value = subIndexOptions + data.toUpperCase()+state+newtime;
            return value;
        }
    }
    /**
     * Sub-command for GroupCurtainsCommand; same parts and order as CurtainsSubCommand.
     */
    public static class GroupCurtainsSubCommand {
        private String subIndexOptions;
        private final String data;
        private  String state;
        private  String newtime;

        public  GroupCurtainsSubCommand(String data){
            this.subIndexOptions="";
            this.data=data;
            this.state="";
            this.newtime="";
        }
        public GroupCurtainsSubCommand(String subIndexOptions, String data,String state,String newtime) {
            this.subIndexOptions = subIndexOptions;
            this.data = data;
            this.state=state;
            this.newtime=newtime;
        }
        public String getGroupCurtainsSubCommandValue() {
            // Options, data, state and newtime are concatenated; the count in the group payload is
            // half this string's length.
            String value = subIndexOptions + data.toUpperCase()+state+newtime;
            return value;
        }
    }
}
