package com.calletra.sharedcore.os_layer.third_party_libraries

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import androidx.core.content.FileProvider
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.third_party_libraries.ISimpleFileSave
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.IOException

/**
 * Keeps one log file in the app's private files dir; IO failures are logged, never thrown.
 */
internal class SimpleFileSaveAndroidImpl(
    private val context: Context, logFileName: String
) : ISimpleFileSave {

    private val file: File
    private var tag = "SimpleFileSave"
    /**
     * Must match a FileProvider authority declared for this app, or getUriForFile throws
     * IllegalArgumentException.
     */
    private val fileProviderAuthority = context.packageName + ".com.calletra.android.fileprovider"
    /**
     * E.g. package "com.example.app" with logFileName "log.txt" gives "com.example.app_log.txt".
     */
    private val fileFinalName: String = context.packageName + "_" + logFileName

    init {
        val filesDir = context.filesDir
        file = File(filesDir, fileFinalName)
        try {
            // An existing file is kept, so earlier logs survive a new instance.
            if (!file.exists()) {
                file.createNewFile()
            }
        } catch (e: IOException) {
            R89LogUtil.e(tag, e)
        }
    }

    override fun downloadFile() {
        //To copy the log file to Downloads and tell the user its location, if device is version Q or above.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
            val resolver: ContentResolver = context.contentResolver
            val contentValues = ContentValues()

            //Putting log name in the content value
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileFinalName)
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "text/plain")

            //Creating an entry in the downloads folder
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
            // insert returns null on failure, and then nothing is copied.
            val uri: Uri? = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)

            var saved = false
            // After the entry is created in the downloads
            // dir we open the log file using an input stream
            FileInputStream(file).use { `in` ->
                if (uri != null) {
                    try {
                        // After we have the input stream ready to be copied we are using the OutputStream you can get from the resolver
                        resolver.openOutputStream(uri)?.use { out ->
                            `in`.copyTo(out)
                            saved = true
                        }
                    } catch (e: IOException) {
                        R89LogUtil.e(tag,e)
                    }
                }
            }

            if (saved) {
                Toast.makeText(context, "$fileFinalName was saved to your Downloads folder", Toast.LENGTH_SHORT).show()
            }
        }
        // The share sheet opens on every API level, after the Downloads copy when one is made.
        val uri = FileProvider.getUriForFile(this.context, fileProviderAuthority, file)
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.setDataAndType(uri, "text/plain")
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        // NEW_TASK lets a non-Activity context start the activity; the grant lets the receiver
        // read the content uri.
        shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
        context.startActivity(shareIntent)
    }

    override fun clearFile() {
        try {
            // append = false truncates the file to zero length.
            val writer = FileWriter(file, false)
            writer.use {
                it.write("")
            }
        } catch (exception: IOException) {
            R89LogUtil.e(tag,exception)
        }
    }

    override fun appendLogToFile(log: String) {
        try {
            //A BufferedWriter is instantiated wrapping a FileWriter
            FileWriter(file, true).use { fileWriter ->
                BufferedWriter(fileWriter).use {
                    it.append(log)
                    // One entry per line, ended by the platform line separator.
                    it.newLine()
                }
            }
        } catch (exception: IOException) {
            R89LogUtil.e(tag,exception,true)
        }
    }
}
