/*
 * Builds a debug-menu screen that shows a manifest-like text rebuilt from PackageManager data for
 * the given package name. getNavigation adds a nested navigation graph under commandName and keeps
 * the NavController, which execute then uses to navigate, so execute does nothing until
 * getNavigation has run. The screen shows a colour-highlighted AnnotatedString from
 * generateFakeManifest, then lists the requested permissions and activity names. Package,
 * application and meta-data info are read once, when the object is constructed, so a missing
 * package makes getPackageInfo or getApplicationInfo throw NameNotFoundException from the
 * constructor.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.commands

import android.content.pm.PackageManager
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.navigation

import com.calletra.sharedcore.domain_layer.cheat_screen.commands.CommandManifestReader
import com.calletra.sharedcore.os_layer.cheat_screen.AndroidCheatScreenCommand
import com.calletra.sharedcore.os_layer.cheat_screen.CheatScreenTopBar

class CommandManifestReaderAndroidImpl(
    private val packageManager: PackageManager,
    private val packageName: String
) : CommandManifestReader(), AndroidCheatScreenCommand {
    /**
     * Stays null until getNavigation runs; the private setter means only this class assigns it.
     */
    override var navController: NavController? = null
        private set

    override fun getNavigation(
        builder: NavGraphBuilder,
        navController: NavController,
        onCloseListener: () -> Unit
    ) {
        // Kept so that execute can navigate to this command's graph later.
        this.navController = navController

        // The nested graph's route is commandName, the same string execute passes to navigate.
        builder.navigation(
            startDestination = ManifestReaderNavigation.COMMAND_MANIFEST_READER.name,
            route = commandName
        ) {
            composable(ManifestReaderNavigation.COMMAND_MANIFEST_READER.name) {
                CommandManifestReaderScreen(
                    remember(navController) {
                        {
                            // Pops back to the command-select destination; false keeps that
                            // destination on the stack. remember keyed on navController keeps the
                            // same lambda across recompositions.
                            navController.popBackStack("CheatScreenCommandSelect", false)
                        }
                    },
                    onCloseListener
                )
            }
        }
    }

    @Composable
    private fun CommandManifestReaderScreen(
        onBackPressed: () -> Unit,
        onCloseListener: () -> Unit
    ) {
        // Built once while the screen stays in composition; packageInfo is fixed at construction,
        // so rebuilding would give the same text.
        val fakeManifest = remember { generateFakeManifest() }
        // A null array, for example when nothing is requested, becomes an empty list, so the loops
        // below draw nothing.
        val permissions = packageInfo.requestedPermissions?.toList() ?: emptyList()
        val activities = packageInfo.activities?.map { it.name } ?: emptyList()

        Scaffold(
            modifier = Modifier.fillMaxSize(),
            topBar = {
                CheatScreenTopBar(
                    commandName,
                    onBackPressed,
                    onCloseListener
                )
            },
            content = { paddingValues ->
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(paddingValues)
                        .verticalScroll(rememberScrollState())
                ) {
                    Text(text = fakeManifest)
                    permissions.forEach { Text(text = it) }
                    activities.forEach { Text(text = it) }
                }
            }
        )
    }

    override val commandName: String
        get() = "Manifest Reader"

    override fun execute() {
        // Safe call: before getNavigation has set the controller, this is a no-op.
        navController?.navigate(commandName)
    }

    /**
     * Fills a raw-string template with package data, then scans it left to right and colours each
     * highlight key it finds.
     */
    private fun generateFakeManifest(): AnnotatedString {
        val builder = AnnotatedString.Builder()
        val permissions = packageInfo.requestedPermissions?.toList() ?: emptyList()
        // trimIndent strips the common leading indent. The version code uses longVersionCode on
        // Android P and later and versionCode before that. compileSdkVersion and targetApi show
        // the running device's SDK_INT.
        val manifest =
            """
				       <?xml version="1.0" encoding="utf-8"?>
				       <manifest xmlns:android="http://schemas.android.com/apk/res/android"
				           xmlns:tools="http://schemas.android.com/tools"
				           package="$packageName"
				           android:versionName="${packageInfo.versionName ?: "Unknown"}"
				           android:versionCode="${if (SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode.toString() else packageInfo.versionCode.toString()}"
				           compileSdkVersion="$SDK_INT"
				           compileSdkVersionCodename="${Build.VERSION.CODENAME}">

				           <application
				               android:name="${applicationInfo.className}"
				               android:label="${packageManager.getApplicationLabel(applicationInfo)}"
				               tools:targetApi="${SDK_INT}">
					
				               ${
                (packageInfo.activities?.map { it.name } ?: emptyList()).joinToString("\n                    ") {
                    "<activity android:name=\"$it\" />\n"
                }
            }
				               ${
                (packageInfo.services?.map { it.name } ?: emptyList()).joinToString("\n                    ") {
                    "<service android:name=\"$it\" />\n"
                }
            }
				               ${
                (packageInfo.receivers?.map { it.name } ?: emptyList()).joinToString("\n                  ") {
                    "<receiver android:name=\"$it\" />\n"
                }
            }
				               ${
                (packageInfo.providers?.map { it.name } ?: emptyList()).joinToString("\n                  ") {
                    "<provider android:name=\"$it\" />\n"
                }
            }
				               ${
                getMetaData(metaData).entries.joinToString("\n                    ") {
                    """<meta-data android:name="${it.key}" android:value="${it.value}" />"""
                }
            }
					
				           </application>
				       
				           ${
                (permissions).joinToString("\n                ") {
                    "<uses-permission android:name=\"$it\" />\n"
                }
            }
				       </manifest>
				""".trimIndent()

        // When two keys match at the same index, minByOrNull keeps the first in map order. For
        // example, in <activity android:name="X" the key <activity matches at 0, so startIndex
        // becomes 9, and the next match is android:name= at 10.
        val highlightMap = mapOf(
            "<manifest" to Color.Blue,
            "</manifest>" to Color.Blue,
            "<application" to Color.Magenta,
            "</application>" to Color.Magenta,
            "<activity" to Color.Cyan,
            "<service" to Color.Green,
            "<uses-permission" to Color.Yellow,
            "android:name=" to Color.Red,
            "APPLICATION_ID" to Color.Green
        )

        // Apply formatting
        var remainingText = manifest
        var startIndex = 0
        // remainingText never shrinks; only startIndex moves forward, so the loop ends through the
        // break once no key is found after startIndex.
        while (remainingText.isNotEmpty()) {
            val match = highlightMap.entries
                .mapNotNull { (key, color) ->
                    val matchIndex = remainingText.indexOf(key, startIndex)
                    // Pairs each key's next position with its key and colour so the earliest match
                    // can be chosen.
                    if (matchIndex >= 0) matchIndex to (key to color) else null
                }
                .minByOrNull { it.first }

            // Null means no key occurs at or after startIndex, including when startIndex is
            // already at the end of the text.
            if (match == null) {
                // Append remaining text if no more matches
                builder.append(remainingText.substring(startIndex))
                break
            }

            val (matchIndex, matchData) = match
            val (key, color) = matchData

            // Append text before the match
            builder.append(remainingText.substring(startIndex, matchIndex))

            // Apply style for the matched text
            builder.pushStyle(SpanStyle(color = color))
            builder.append(key)
            // pop closes the span so that only the key itself is coloured and the text after it
            // stays plain.
            builder.pop()

            // Move startIndex past the matched key
            startIndex = matchIndex + key.length
        }

        return builder.toAnnotatedString()
    }

    /**
     * Converts the meta-data bundle to strings. Values not stored as strings come back null from
     * getString and show as Unknown. A null bundle gives an empty map.
     */
    private fun getMetaData(metaData: Bundle?): Map<String, String> {
        return try {
            metaData?.keySet()?.associateWith {
                metaData.getString(it) ?: "Unknown"
            } ?: emptyMap()
        } catch (e: PackageManager.NameNotFoundException) {
            emptyMap()
        }
    }

    /**
     * The flags are OR-ed together so one call returns the activity, service, provider and
     * receiver arrays plus the requested permissions.
     */
    private val packageInfo = packageManager.getPackageInfo(
        packageName,
        PackageManager.GET_ACTIVITIES or
                PackageManager.GET_SERVICES or
                PackageManager.GET_PROVIDERS or
                PackageManager.GET_RECEIVERS or
                PackageManager.GET_PERMISSIONS
    )

    /**
     * GET_META_DATA is needed for metaData to be filled; without it the bundle is null and no
     * meta-data lines appear.
     */
    private val metaData = packageManager.getApplicationInfo(
        packageName, PackageManager.GET_META_DATA
    ).metaData

    /**
     * Flags of 0 are enough here, since only className and the label are read from this object.
     */
    private val applicationInfo = packageManager.getApplicationInfo(packageName, 0)

    /**
     * Its single name is both the graph's start destination and the route of its only composable.
     */
    enum class ManifestReaderNavigation {
        COMMAND_MANIFEST_READER
    }
}
