/*
 * Wraps the platform speech recognizer for one-shot dictation and turns its callbacks into three
 * string callbacks. Each start first tears down any earlier recognizer through stop, checks
 * availability, creates a recognizer on the application context, attaches a listener, then starts
 * listening with a free-form English intent that requests partial results. The recognizer field is
 * the only shared state: start sets it and stop destroys and clears it, so a second stop does
 * nothing.
 */
package com.dravefen.placereminders.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer

/**
 * Thin wrapper over Android's [SpeechRecognizer] for one-shot speech-to-text.
 */
class SpeechSession(context: Context) {
    private val appContext = context.applicationContext
    private var recognizer: SpeechRecognizer? = null

    /** True if this device has any speech recognition available at all. */
    fun available(): Boolean = SpeechRecognizer.isRecognitionAvailable(appContext)

    /**
     * Start listening once, replacing any earlier session.
     *
     * @param onPartial best guess so far, updated while still speaking (never blank)
     * @param onResult final transcript
     * @param onError user-facing message describing why listening failed
     */
    fun start(
        onPartial: (String) -> Unit,
        onResult: (String) -> Unit,
        onError: (String) -> Unit,
    ) {
        // Destroys any earlier recognizer before the field is overwritten; without this, the old
        // one would keep running with nothing left to stop it.
        stop()
        if (!available()) {
            onError("Speech recognition isn't on this phone. Type the place instead.")
            return
        }
        val sr = SpeechRecognizer.createSpeechRecognizer(appContext)
        // Stored before listening begins, so a later stop can cancel this session.
        recognizer = sr
        sr.setRecognitionListener(object : RecognitionListener {
            override fun onResults(results: Bundle) {
                val best = results
                    .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                    ?.firstOrNull()
                // A missing or blank top result counts as a failure and reuses the ERROR_NO_MATCH
                // wording, so onResult only ever gets non-blank text.
                if (best.isNullOrBlank()) onError("Didn't catch that. Try again.") else onResult(best)
            }

            override fun onPartialResults(partial: Bundle) {
                val guess = partial
                    .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                    ?.firstOrNull()
                // Blank guesses are dropped silently rather than reported, which keeps the "never
                // blank" promise for onPartial.
                if (!guess.isNullOrBlank()) onPartial(guess)
            }

            override fun onError(error: Int) {
                onError(
                    when (error) {
                        SpeechRecognizer.ERROR_NO_MATCH -> "Didn't catch that. Try again."
                        SpeechRecognizer.ERROR_NETWORK,
                        SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> "Speech needs a connection on this phone."
                        SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> "Microphone permission is off."
                        SpeechRecognizer.ERROR_AUDIO -> "The microphone didn't start."
                        else -> "Couldn't hear that. Try again or type the place."
                    },
                )
            }

            // These callbacks are required by the interface but are not used.
            override fun onReadyForSpeech(params: Bundle) {}
            override fun onBeginningOfSpeech() {}
            override fun onRmsChanged(rmsdB: Float) {}
            override fun onBufferReceived(buffer: ByteArray) {}
            override fun onEndOfSpeech() {}
            override fun onEvent(eventType: Int, params: Bundle) {}
        })

        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM,
            )
            putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US")
            // Without this extra, onPartialResults would not be called, so onPartial would never
            // fire.
            putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
        }
        sr.startListening(intent)
    }

    /** Cancel any in-flight listening and release the recognizer. */
    fun stop() {
        recognizer?.destroy()
        recognizer = null
    }
}
