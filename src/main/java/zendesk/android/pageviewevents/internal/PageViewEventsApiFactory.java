/*
 * Builds the page-view events API object for dependency injection. get() pulls a Retrofit instance
 * from its provider and hands it, together with the module, to provideApi, which delegates to the
 * module and rejects a null result.
 */
package zendesk.android.pageviewevents.internal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class PageViewEventsApiFactory implements Factory<PageViewEventsApi> {
  private final PageViewEventsModule module;
  private final Provider<Retrofit> retrofitProvider;

  public PageViewEventsApiFactory(
      PageViewEventsModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  public static PageViewEventsApiFactory create(
      PageViewEventsModule module, Provider<Retrofit> retrofitProvider) {
    return new PageViewEventsApiFactory(module, retrofitProvider);
  }

  public static PageViewEventsApi provideApi(
      PageViewEventsModule instance, Retrofit retrofit) {
    // checkNotNullFromProvides throws if the module's method returns null, so callers either get
    // an API object or an exception.
    return Preconditions.checkNotNullFromProvides(instance.providePageViewEventsApi(retrofit));
  }

  @Override
  public PageViewEventsApi get() {
    // Nothing is cached here, so every call asks the Retrofit provider again.
    return provideApi(module, retrofitProvider.get());
  }
}
