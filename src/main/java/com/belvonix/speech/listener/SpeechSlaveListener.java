/*
 * Callbacks for the slave side: incoming NLU JSON and the outcome of a sync.
 */
package com.belvonix.speech.listener;

import android.content.Context;

public interface SpeechSlaveListener {
    public void onNluResult(Context context, String json, String provideTag, String reqTag);

    public void syncResult(Context context,boolean isSuccess, String msg);

}
