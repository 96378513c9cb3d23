/*
 * Hosts every screen in one NavHost and turns each screen's callback lambdas into navigate or
 * popBackStack calls, so screens never hold the controller. Creating and editing share the
 * "edit/{id}" route, with the literal "new" in place of an id.
 */
package com.dravefen.placereminders.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.dravefen.placereminders.PlaceRemindersApp
import com.dravefen.placereminders.ui.edit.EditReminderScreen
import com.dravefen.placereminders.ui.home.HomeScreen
import com.dravefen.placereminders.ui.setup.OnboardingScreen
import com.dravefen.placereminders.ui.setup.SetupScreen
import com.dravefen.placereminders.ui.setup.StatusScreen

/** Navigation graph. Start destination is taken from [route] when it names a known screen, else onboarding/home. */
@Composable
fun AppRoot(route: String?, demoPrefill: Boolean) {
    // Throws ClassCastException unless the application object is a PlaceRemindersApp; its
    // container supplies the onboarding flag used below.
    val app = LocalContext.current.applicationContext as PlaceRemindersApp
    // Only the pattern route exists for editing, so "edit" maps to "edit/new"; a null or unknown
    // route such as "foo" falls back to "home" once onboarding is done.
    val start = when (route) {
        "setup" -> "setup"
        "status" -> "status"
        "home" -> "home"
        "edit" -> "edit/new"
        "onboarding" -> "onboarding"
        else -> if (app.container.settings.onboardingDone) "home" else "onboarding"
    }
    val nav = rememberNavController()
    NavHost(nav, startDestination = start) {
        composable("onboarding") {
            // Popping onboarding inclusively keeps Back on home from returning to it.
            OnboardingScreen(
                onFinish = { nav.navigate("home") { popUpTo("onboarding") { inclusive = true } } },
                onSetup = { nav.navigate("setup") },
            )
        }
        composable("home") {
            HomeScreen(
                onCreate = { nav.navigate("edit/new") },
                onEdit = { id -> nav.navigate("edit/$id") },
                onStatus = { nav.navigate("status") },
                onSetup = { nav.navigate("setup") },
            )
        }
        composable("edit/{id}") { backStackEntry ->
            val id = backStackEntry.arguments?.getString("id")?.takeIf { it != "new" }
            // Prefill applies only to new reminders: "edit/42" gets false even when demoPrefill is
            // true.
            EditReminderScreen(reminderId = id, demoPrefill = demoPrefill && id == null,
                onBack = { nav.popBackStack() })
        }
        composable("status") {
            StatusScreen(onBack = { nav.popBackStack() }, onSetup = { nav.navigate("setup") })
        }
        composable("setup") {
            SetupScreen(onBack = { nav.popBackStack() })
        }
    }
}
