package ai.meltenix.parent.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/** Qualifier for the standard-timeout network stack used for everyday API calls. */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class DefaultApi
