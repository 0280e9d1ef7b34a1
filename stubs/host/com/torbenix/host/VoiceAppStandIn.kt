// Stand-in for the voice ("magic mirror") app on the same device that talks to com.belvonix.speech: it sends the
// sentence it recognised as its ACTION_SEND_RESULT broadcast (json, tag, result: the provider's tag), as that app does
// after the user speaks (SpeechReceiver.sendSpeechJson is the same send on its side).
package com.torbenix.host

import android.content.Context
import android.content.Intent

object VoiceAppStandIn {
    private const val ACTION_SEND_RESULT = "com.belvonix.speech.ACTION_SEND_RESULT"
    private var requests = 0

    fun say(context: Context, sentence: String) {
        context.sendBroadcast(Intent(ACTION_SEND_RESULT).putExtra("json", sentence).putExtra("tag", "req-${++requests}")
            .putExtra("result", "mirror"))
    }
}
