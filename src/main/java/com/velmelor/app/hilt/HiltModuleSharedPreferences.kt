/*
 * Gives Hilt one application-scoped SharedPreferences instance, opened from the application
 * context.
 */
package com.velmelor.app.hilt

import android.content.Context
import android.content.SharedPreferences
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object HiltModuleSharedPreferences {

    /**
     * Dagger binds this by its return type, SharedPreferences, not by its name; MODE_PRIVATE
     * limits the file to this app.
     */
    @Provides
    @Singleton
    fun provideDataStore(@ApplicationContext context: Context): SharedPreferences = context.getSharedPreferences("", Context.MODE_PRIVATE)

}
