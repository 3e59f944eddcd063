/*
 * Extensions that open one shared preferences DataStore for the text-intent code and read or write
 * its string keys synchronously.
 */
package com.oplus.textintent.common.utils

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import java.io.File

/**
 * A process-wide cache of the DataStore. getDataStore is synchronized, so two first calls cannot
 * both create one.
 */
private var dataStore: DataStore<Preferences>? = null

/** The one preferences DataStore of the text-intent part (a file may have only one DataStore open). */
@Synchronized
fun Context.getDataStore(): DataStore<Preferences> = dataStore ?: PreferenceDataStoreFactory.create(
    produceFile = { File(applicationContext.filesDir, "datastore/text_intent.preferences_pb") }
).also { dataStore = it }

/**
 * runBlocking holds the calling thread until the first snapshot of the data is read. A missing key
 * gives the default.
 */
fun DataStore<Preferences>.readStringSync(key: Preferences.Key<String>, default: String): String =
    runBlocking { data.first()[key] ?: default }

fun DataStore<Preferences>.saveData(key: Preferences.Key<String>, value: String) {
    // Blocks until the edit has been written to the file.
    runBlocking { edit { it[key] = value } }
}
