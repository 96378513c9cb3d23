/*
 * Checks parseAppConfig's error messages, and how it merges a firebase block with an embedded
 * google-services.json.
 */
package com.dravefen.placereminders.sync

import org.junit.Assert.assertEquals
import org.junit.Test

class ConfigParserTest {
    private val api = """"apiBaseUrl":"https://h.example/","apiToken":"0123456789abcdef""""

    /**
     * A minimal google-services.json whose package name can be changed to exercise the package
     * check.
     */
    private fun file(pkg: String = "com.dravefen.placereminders") =
        """{"project_info":{"project_id":"p-file","project_number":"111"},"client":[{"client_info":""" +
            """{"mobilesdk_app_id":"1:111:a","android_client_info":{"package_name":"$pkg"}},""" +
            """"api_key":[{"current_key":"k-file"}]}]}"""

    private fun error(raw: String) = parseAppConfig(raw).exceptionOrNull()?.message

    @Test fun rejectsBadBlocks() {
        assertEquals("That isn't valid JSON.", error("{nope"))
        assertEquals(
            "This is only google-services.json. Use the setup block that also has apiBaseUrl and apiToken.",
            error(file()),
        )
        // The embedded file sits under googleServices here and under google_services below, and
        // the tests expect both keys to be read.
        val wrongPackage = """{$api,"googleServices":${file("x.y")}}"""
        assertEquals("That file is for x.y, not com.dravefen.placereminders.", error(wrongPackage))
        assertEquals("apiBaseUrl has to start with https://", error("{${api.replace("https", "http")}}"))
        assertEquals("apiToken looks too short.", error("""{"apiBaseUrl":"https://h","apiToken":"short"}"""))
        assertEquals(
            "Missing firebase.projectId, firebase.applicationId, firebase.apiKey, firebase.gcmSenderId.",
            error("{$api}"),
        )
    }

    @Test fun firebaseBlockWinsAndFileFillsGaps() {
        val raw = """{$api,"firebase":{"projectId":"p-block","apiKey":"k-block"},"google_services":${file()}}"""
        // applicationId and gcmSenderId are filled from the file's mobilesdk_app_id and
        // project_number. The trailing slash of apiBaseUrl is dropped.
        assertEquals(
            AppConfig("https://h.example", "0123456789abcdef", "p-block", "1:111:a", "k-block", "111"),
            parseAppConfig(raw).getOrThrow(),
        )
    }
}
