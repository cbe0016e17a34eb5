/*
 * Builds the app's network stack in the Hilt singleton component, where three qualifiers keep
 * three OkHttp clients, three Retrofit instances and three API interfaces apart. The base and
 * client-logs chains both add the stored bearer token through the same interceptor and both target
 * BASE_URL. The Piano chain uses a plain client and PIANO_URL. All three Retrofit instances get
 * the same Gson date adapter and NetworkResponse call adapter.
 */
package com.velmelor.app.hilt

import com.google.gson.GsonBuilder
import com.velmelor.app.api.ClientLogsApi
import com.velmelor.app.api.MultiDateTypeAdapterCustom
import com.velmelor.app.api.NetworkResponseAdapterFactory
import com.velmelor.app.api.PianoApi
import com.velmelor.app.api.ServiceApi
import com.velmelor.app.data.DataStore
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Date
import javax.inject.Qualifier
import javax.inject.Singleton

/**
 * Marks the bindings that carry the main backend calls.
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class BaseNetwork

@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class PianoNetwork

@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class ClientLogsNetwork

@Module
@InstallIn(SingletonComponent::class)
object HiltModuleNetwork {
    /** The one setting that points the app at its backend: the system property `velmelor.backend.url`. */
    private val backendUrl: String? get() = System.getProperty("velmelor.backend.url")

    /**
     * A property value V gives V/api/v1/mobile/. These getters read the property on each access,
     * but the singleton providers read them only once per component, so a later change has no
     * effect on existing instances.
     */
    val BASE_URL get() = backendUrl?.let { "$it/api/v1/mobile/" } ?: "https://www.newsapp-com.example/api/v1/mobile/"
    val PIANO_URL get() = backendUrl?.let { "$it/piano/api/v3/" } ?: "https://api.piano.example/api/v3/"

    /**
     * The interceptor reads the token on each request, so a token stored later applies to later
     * calls without rebuilding the client. A null or blank token sends no Authorization header.
     */
    private fun client(dataStore: DataStore) = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val token = dataStore._bearerToken.value
            val request = chain.request().newBuilder()
            if (!token.isNullOrBlank()) request.header("Authorization", "Bearer $token")
            chain.proceed(request.build())
        }
        .build()

    /**
     * The call adapter and the Gson date adapter are set the same way for all three instances;
     * only the base URL and client differ.
     */
    private fun retrofit(baseUrl: String, okHttpClient: OkHttpClient) = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .addCallAdapterFactory(NetworkResponseAdapterFactory())
        .addConverterFactory(GsonConverterFactory.create(GsonBuilder().registerTypeAdapter(Date::class.java, MultiDateTypeAdapterCustom()).create()))
        .build()

    @Provides
    @Singleton
    @BaseNetwork
    fun provideOkHttpClient(dataStore: DataStore): OkHttpClient = client(dataStore)

    /**
     * This client is built without the bearer interceptor, so Piano calls carry no Authorization
     * header; the DataStore parameter is not used.
     */
    @Provides
    @Singleton
    @PianoNetwork
    fun provideOkHttpClientPiano(dataStore: DataStore): OkHttpClient = OkHttpClient.Builder().build()

    /**
     * This is a separate client instance from the base one, with the same interceptor.
     */
    @Provides
    @Singleton
    @ClientLogsNetwork
    fun provideOkHttpClientClientLogs(dataStore: DataStore): OkHttpClient = client(dataStore)

    @Provides
    @Singleton
    @BaseNetwork
    fun provideBaseRetrofit(@BaseNetwork okHttpClient: OkHttpClient): Retrofit = retrofit(BASE_URL, okHttpClient)

    @Provides
    @Singleton
    @PianoNetwork
    fun providePianoRetrofit(@PianoNetwork okHttpClient: OkHttpClient): Retrofit = retrofit(PIANO_URL, okHttpClient)

    /**
     * It points at BASE_URL too; only the injected client differs from the base Retrofit.
     */
    @Provides
    @Singleton
    @ClientLogsNetwork
    fun provideClientLogsRetrofit(@ClientLogsNetwork okHttpClient: OkHttpClient): Retrofit = retrofit(BASE_URL, okHttpClient)

    @Provides
    @Singleton
    fun provideServiceApi(@BaseNetwork retrofit: Retrofit): ServiceApi = retrofit.create(ServiceApi::class.java)

    @Provides
    @Singleton
    fun providePianoServiceApi(@PianoNetwork retrofit: Retrofit): PianoApi = retrofit.create(PianoApi::class.java)

    @Provides
    @Singleton
    fun provideClientLogsApi(@ClientLogsNetwork retrofit: Retrofit): ClientLogsApi = retrofit.create(ClientLogsApi::class.java)
}
