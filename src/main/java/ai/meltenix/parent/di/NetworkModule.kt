/*
 * Builds two parallel Retrofit clients for the same MozhiApi interface that differ only in their
 * OkHttp timeouts. One Json instance feeds both converter factories, so decoding rules match
 * across stacks. Each client wraps the injected interceptor singletons, gets its own Retrofit with
 * the same base URL, and becomes a MozhiApi. Callers pick a stack only through the qualifier on
 * the injected MozhiApi.
 */
package ai.meltenix.parent.di

import ai.meltenix.parent.data.api.AppConfig
import ai.meltenix.parent.data.api.AuthInterceptor
import ai.meltenix.parent.data.api.ErrorInterceptor
import ai.meltenix.parent.data.api.MozhiApi
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

/**
 * Two OkHttp/Retrofit stacks share the same auth + error interceptors:
 *  - default: connect 30s / read 60s / write 60s / call 60s
 *  - ai:      connect 30s / read 120s / write 300s / call 300s
 *
 * Interceptor chain: Auth → Error → request logging.
 */
@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /**
     * Both Retrofit stacks share this instance, so changing a flag here changes parsing for every
     * endpoint.
     */
    @Provides
    @Singleton
    fun provideJson(): Json = Json {
        // Extra fields sent by the server are skipped instead of failing decoding.
        ignoreUnknownKeys = true
        isLenient = true
        // Default-valued properties are still written into request bodies, so the server sees
        // every field.
        encodeDefaults = true
        // Null properties are dropped from encoded bodies, and absent nullable fields decode as
        // null.
        explicitNulls = false
    }

    /** HTTP logger; logging is switched off. */
    private fun loggingInterceptor(): HttpLoggingInterceptor =
        HttpLoggingInterceptor().apply {
            // The interceptor stays in the chain but records nothing; raising the level would log
            // traffic on both stacks.
            level = HttpLoggingInterceptor.Level.NONE
        }

    @Provides
    @Singleton
    @DefaultApi
    fun provideDefaultOkHttp(
        authInterceptor: AuthInterceptor,
        errorInterceptor: ErrorInterceptor,
    ): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .callTimeout(60, TimeUnit.SECONDS)
        .addInterceptor(authInterceptor)
        .addInterceptor(errorInterceptor)
        .addInterceptor(loggingInterceptor())
        .build()

    /**
     * callTimeout bounds the whole call, including upload and download, so 300s caps even a
     * response that keeps trickling within the 120s read limit.
     */
    @Provides
    @Singleton
    @AiApi
    fun provideAiOkHttp(
        authInterceptor: AuthInterceptor,
        errorInterceptor: ErrorInterceptor,
    ): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .writeTimeout(300, TimeUnit.SECONDS)
        .callTimeout(300, TimeUnit.SECONDS)
        .addInterceptor(authInterceptor)
        .addInterceptor(errorInterceptor)
        .addInterceptor(loggingInterceptor())
        .build()

    @Provides
    @Singleton
    @DefaultApi
    fun provideDefaultRetrofit(
        @DefaultApi client: OkHttpClient,
        json: Json,
    ): Retrofit = Retrofit.Builder()
        .baseUrl(AppConfig.baseURL)
        .client(client)
        .addConverterFactory(json.asConverterFactory(CONTENT_TYPE.toMediaType()))
        .build()

    @Provides
    @Singleton
    @AiApi
    fun provideAiRetrofit(
        @AiApi client: OkHttpClient,
        json: Json,
    ): Retrofit = Retrofit.Builder()
        .baseUrl(AppConfig.baseURL)
        .client(client)
        .addConverterFactory(json.asConverterFactory(CONTENT_TYPE.toMediaType()))
        .build()

    /**
     * An unqualified binding, so any plain MozhiApi injection gets the 60-second stack.
     */
    @Provides
    @Singleton
    fun provideMozhiApi(@DefaultApi retrofit: Retrofit): MozhiApi =
        retrofit.create(MozhiApi::class.java)

    @Provides
    @Singleton
    @AiApi
    fun provideAiMozhiApi(@AiApi retrofit: Retrofit): MozhiApi =
        retrofit.create(MozhiApi::class.java)

    /**
     * Both Retrofit builders use this as the converter media type.
     */
    private const val CONTENT_TYPE = "application/json"
}
