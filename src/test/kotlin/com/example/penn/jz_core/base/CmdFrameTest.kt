package com.example.penn.jz_core.base

import com.example.penn.jz_core.command.device.AcCommand
import com.example.penn.jz_core.command.device.SwitchPanelCommand
import com.example.penn.jz_core.command.scene.GroupCommand
import org.junit.Assert.assertEquals
import org.junit.Test

class CmdFrameTest {

    private val gateway = "00124B0001020304"
    private val device = "00124B000A0B0C0D"

    /** 2A | payload length | payload | sum of the payload bytes (low byte) | 23 */
    private fun assertFramed(frame: String): String {
        assertEquals("2A", frame.take(2))
        assertEquals("23", frame.takeLast(2))
        val payload = frame.substring(4, frame.length - 4)
        assertEquals(payload.length / 2, frame.substring(2, 4).toInt(16))
        val sum = payload.chunked(2).sumOf { it.toInt(16) } and 0xFF
        assertEquals(sum, frame.substring(frame.length - 4, frame.length - 2).toInt(16))
        return payload
    }

    @Test
    fun commandsCarryLengthAndChecksum() {
        // transparent frame to a node: id, format, source, destination, sub-command length, AC sub-frame
        val ac = assertFramed(AcCommand.getInstance().getAcSwitchCmd(gateway, device, true))
        assertEquals("0301$gateway$device" + "05", ac.take(38))

        // switch panel: write, node, addresses, od index 0FAA, sub-index 01, length 2, way 3 on
        val panel = assertFramed(SwitchPanelCommand.getInstance().getSwitchCmd("0FAA", gateway, device, 3, 1))
        assertEquals("0201$gateway${device}0FAA01020301", panel)

        // group: "02" in the format slot, group code instead of a destination
        val group = assertFramed(GroupCommand.getInstance().getSwitchGroupCmd(gateway, "0005", false, 0))
        assertEquals("0202${gateway}00050FAA01020200", group)
    }
}
