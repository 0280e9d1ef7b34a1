package com.torbenix.module_speech.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.torbenix.kshome.R

/**
 * The voice screen opened by the main screen's mic button once recording is allowed; the spoken
 * command itself reaches the app from the voice app through com.belvonix.speech.
 */
class SpeechActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_speech)
    }
}
