/*
 * Groups the integer codes of the BAV meeting API: scaling modes, auth types, stream kinds, log
 * levels, reasons for removal from a room and network quality grades. Each enum stores its integer
 * and exposes it through getValue. MoveRoomReason and NetQuality also carry a description and turn
 * an integer back into a constant with make, which falls back to a default for unlisted values.
 */
package com.oblatix.videotalk.videomeeting;

/**
 * 音视频会议 常量类
 */
public class ConstVideoMeeting {


    /**
     * 缩放类型
     */
    public enum ScaleType {
        PLAYM4_ENUM_SCALE_FILL(0, "全窗口填充"),// 全窗口填充
        PLAYM4_ENUM_SCALE_FIT(1, "窗口自适应"),// 窗口自适应
        PLAYM4_ENUM_SCALE_CENTER_CROP(2, "自适应裁剪");// 自适应裁剪
        private int value;
        private String desc;

        ScaleType(int value, String desc) {
            this.value = value;
            this.desc = desc;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 鉴权码类型 authType
     */
    public interface AuthType {
        /**
         * Interface fields are implicitly public static final, so these are byte constants sized
         * for the one-byte auth-type slots of the parameter structures.
         */
        byte BAV_AUTH_ROOM_PWD = 22;
        byte BAV_AUTH_ERTC_TOKEN = 23;
    }

    /**
     * 码流类型
     */
    public enum StreamState {

        BAV_STREAM_INVALID(0),// 无效
        BAV_SUB_STREAM_BIG_VIDEO(1),// 高清大码流
        BAV_SUB_STREAM_AUDIO(2),// 音频
        BAV_SUB_STREAM_MIN_VIDEO(4),// 低清小码流
        /**
         * 5 is the bitwise OR of big video 1 and small video 4, while audio 2 and share 8 each
         * take their own bit.
         */
        BAV_SUB_STREAM_BOTH_VIDEO(5),// 高清&低清
        BAV_SUB_STREAM_SHARE_VEDIO(8),// 共享流


        ;
        private int value;

        StreamState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 日志级别
     */
    public enum BavLogLevel {
        /**
         * Levels rise from off to trace, and each value equals the constant's ordinal.
         */
        BAV_LOG_LEVEL_OFF(0),
        BAV_LOG_LEVEL_ERROR(1),
        BAV_LOG_LEVEL_WARN(2),
        BAV_LOG_LEVEL_INFO(3),
        BAV_LOG_LEVEL_DEBUG(4),
        BAV_LOG_LEVEL_TRACE(5);

        private int value;

        BavLogLevel(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 踢出房间的原因
     */
    public enum MoveRoomReason {
        BAV_MOVE_OUT_REPEAT_JOIN(0, "在其它地方加入"),
        BAV_MOVE_OUT_ADMIN(1, "被管理员剔出"),
        BAV_MOVE_OUT_ROOM_DISSOLVED(2, "房间解散"),
        ;

        private int value;
        private String desc;

        MoveRoomReason(int value, String desc) {
            this.value = value;
            this.desc = desc;
        }

        public int getValue() {
            return value;
        }

        public String getDesc() {
            return desc;
        }

        /**
         * Any value other than 1 or 2, including negatives and codes such as 7, maps to
         * BAV_MOVE_OUT_REPEAT_JOIN just as 0 does, so an unlisted reason looks like a repeat join.
         */
        public static MoveRoomReason make(int value) {

            switch (value) {
                case 1:
                    return BAV_MOVE_OUT_ADMIN;
                case 2:
                    return BAV_MOVE_OUT_ROOM_DISSOLVED;
            }
            return BAV_MOVE_OUT_REPEAT_JOIN;
        }
    }


    /**
     * 网络质量类型
     */
    public enum NetQuality {
        BAV_NETWORK_QUALITY_UNKNOWN(0, "网络状态未知"),//未知
        BAV_NETWORK_QUALITY_EXCELLENT(1, "当前网络非常好"),//当前网络非常好
        BAV_NETWORK_QUALITY_GOOD(2, "网络好"),//网络好
        BAV_NETWORK_QUALITY_POOR(3, "网络一般"),//网络一般
        BAV_NETWORK_QUALITY_BAD(4, "网络差"),//网络差
        BAV_NETWORK_QUALITY_VBAD(5, "网络非常差"),//网络非常差
        BAV_NETWORK_QUALITY_UNAVAILABLE(6, "网络不满足"),//网络不满足
        ;
        private int value;
        private String desc;

        NetQuality(int value, String desc) {
            this.value = value;
            this.desc = desc;
        }

        public int getValue() {
            return value;
        }

        public String getDesc() {
            return desc;
        }

        /**
         * Values 1 through 6 map to their grades, while 0 and anything else, such as -1 or 9,
         * become BAV_NETWORK_QUALITY_UNKNOWN instead of failing.
         */
        public static NetQuality make(int value) {

            switch (value) {
                case 1:
                    return BAV_NETWORK_QUALITY_EXCELLENT;
                case 2:
                    return BAV_NETWORK_QUALITY_GOOD;
                case 3:
                    return BAV_NETWORK_QUALITY_POOR;
                case 4:
                    return BAV_NETWORK_QUALITY_BAD;
                case 5:
                    return BAV_NETWORK_QUALITY_VBAD;
                case 6:
                    return BAV_NETWORK_QUALITY_UNAVAILABLE;
            }
            return BAV_NETWORK_QUALITY_UNKNOWN;
        }
    }

}
