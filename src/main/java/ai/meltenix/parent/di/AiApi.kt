package ai.meltenix.parent.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/** Qualifier for the long-timeout network stack used for AI calls. */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class AiApi
