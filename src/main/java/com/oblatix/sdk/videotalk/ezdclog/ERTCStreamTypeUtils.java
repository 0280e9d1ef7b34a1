/*
 * Converts a meeting stream-state value into the stream-type code used in statistics logs: big
 * video, small video or screen share. Any other state gives -1.
 */
package com.oblatix.sdk.videotalk.ezdclog;

import com.oblatix.sdk.videotalk.meeting.EZRtcParam;
import com.oblatix.videotalk.videomeeting.ConstVideoMeeting;

public class ERTCStreamTypeUtils {

    public static int getStreamType(int streamState){

        int streamType = -1;
        if (streamState == ConstVideoMeeting.StreamState.BAV_SUB_STREAM_BIG_VIDEO.getValue()){
            streamType = EZRtcParam.LogStreamType.BIG.value;
        }else if (streamState == ConstVideoMeeting.StreamState.BAV_SUB_STREAM_MIN_VIDEO.getValue()){
            streamType = EZRtcParam.LogStreamType.MIN.value;
        }else if(streamState == ConstVideoMeeting.StreamState.BAV_SUB_STREAM_SHARE_VEDIO.getValue()){
            streamType = EZRtcParam.LogStreamType.SHARE.value;
        }else {
            streamType = -1;
        }

        return streamType;
    }
}
