/*
 * Callbacks for a peer-to-peer room: joins, quits, notices, bad-network reports, errors and the
 * first frame's displayed size.
 */
package com.oblatix.videotalk;

import com.oblatix.videotalk.jna.BavClientJoinInfo;

public interface EZEZRtcP2PCallback {
    void onQuitRoom(int cliendID, int type);

    void onJoinRoom(BavClientJoinInfo bavClientJoinInfo);

    void onNotify(int notdify);

    void onBadNet(int percent, int lost);

    void onError(int error);

    void onFirstFrameDisplayed(int client_id, int width, int height);
}
