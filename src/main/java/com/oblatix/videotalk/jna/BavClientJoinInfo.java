package com.oblatix.videotalk.jna;

import com.oblatix.videotalk.utils.StringUtils;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * java dll loading interface mapping class
 */
public class BavClientJoinInfo extends Structure {
	
	/**
	 * Conference ID
	 */
	public int m_uRoomId;
	/**
	 * Creator ID
	 */
	public int m_uClientId;
	/**
	 * Customer device serial
	 */
	public byte[] m_sCustomId = new byte[256];
	/**
	 * Creator client name
	 */
	public byte[] m_szUserName = new byte[64];
	/**
	 * Join type
	 * 0 initiator
	 * 1 Inviter
	 * 2 Enter via conference number
	 * 3 Enter via fast link
	 */
	public short m_sJoinType;
	/**
	 * Client ID which invited or entries via the conference number
	 */
	public int m_uShareClientId;
	/**
	 * Creator client avatar url
	 */
	public byte[] m_strAvatarUrl = new byte[512];
	/**
	 * Creator device type
	 * USER_DEVICE_TYPE_APP 0
	 * USER_DEVICE_TYPE_EZVIZAPP 1
	 * USER_DEVICE_TYPE_DEV 2
	 * USER_DEVICE_TYPE_DEVSIP 4
	 * USER_DEVICE_TYPE_ROBOT 8
	 * USER_DEVICE_TYPE_CUSTOMAGENT 16
	 * USER_DEVICE_TYPE_NODEV 32
	 * USER_DEVICE_TYPE_WECHAT 64
	 * USER_DEVICE_TYPE_OTHER 128
	 */
	public byte m_iCltType;
	
	/**
	 * The order must match the native struct. The short and byte fields are padded according to
	 * JNA's default alignment.
	 */
	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList("m_uRoomId", "m_uClientId", "m_sCustomId", "m_szUserName", "m_sJoinType", "m_uShareClientId", "m_strAvatarUrl", "m_iCltType");
	}
	
	/**
	 * Wraps native memory. Fields are filled only after read() is called on the structure.
	 */
	public BavClientJoinInfo(Pointer pointer) {
		super(pointer);
	}
	
	@Override
	public String toString() {
		// Only room, client and custom ID are printed. Entries are concatenated with no separator.
		StringBuilder builder = new StringBuilder();
		builder.append("m_uRoomId").append(":[").append(m_uRoomId).append("]");
		builder.append("m_uClientId").append(":[").append(m_uClientId).append("]");
		String customerId = StringUtils.bytes2String(m_sCustomId);
		builder.append("customerId").append(":[").append(customerId).append("]");
		return builder.toString();
	}
}
