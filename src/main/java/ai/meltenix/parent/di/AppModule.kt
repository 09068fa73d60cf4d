package ai.meltenix.parent.di

import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * App-wide bindings besides the network stack. Everything else the graph needs comes from
 * `@Inject` constructors and [NetworkModule], so it is empty.
 */
@Module
@InstallIn(SingletonComponent::class)
object AppModule
