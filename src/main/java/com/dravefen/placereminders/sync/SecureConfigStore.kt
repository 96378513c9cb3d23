/*
 * Keeps one serialized AppConfig in a preferences file and mirrors it in a StateFlow, so readers
 * see changes without rereading storage. The flow is seeded once at construction from whatever
 * decodes from storage. save and clear write the file first, then push the new value or null to
 * observers.
 */
package com.dravefen.placereminders.sync

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.Json

/**
 * Persists [AppConfig] in Android's EncryptedSharedPreferences (AES-256-GCM, key held
 * in the Android Keystore).
 */
class SecureConfigStore(context: Context) : ConfigStore {

    private val prefs = openPrefs(context.applicationContext)
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * Declared after prefs and json because read() uses both during initialization; moving it
     * earlier would reach uninitialized properties.
     */
    private val state = MutableStateFlow(read())

    override val flow: StateFlow<AppConfig?> = state.asStateFlow()

    override fun current(): AppConfig? = state.value

    override fun save(config: AppConfig) {
        // apply() commits asynchronously, so observers get the new value before the disk write is
        // guaranteed to finish.
        prefs.edit().putString(KEY, json.encodeToString(AppConfig.serializer(), config)).apply()
        state.value = config
    }

    override fun clear() {
        prefs.edit().remove(KEY).apply()
        state.value = null
    }

    private fun read(): AppConfig? {
        val raw = prefs.getString(KEY, null) ?: return null
        // Malformed or undecodable JSON yields null, the same as having no stored config.
        return runCatching { json.decodeFromString(AppConfig.serializer(), raw) }.getOrNull()
    }

    private companion object {
        const val FILE = "secure_config"
        const val KEY = "app_config"

        fun openPrefs(context: Context): SharedPreferences {
            // If Keystore-backed encryption can't be set up, fall back to a plain
            // SharedPreferences file so the app still runs.
            return try {
                val masterKey = MasterKey.Builder(context)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build()
                EncryptedSharedPreferences.create(
                    context,
                    FILE,
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
                )
            } catch (e: Exception) {
                context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
            }
        }
    }
}
