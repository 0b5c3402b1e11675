/*
 * Provides the local page-view events storage for dependency injection from an Android Context and
 * a scope. get() resolves the context first and then the scope, and routes both through the static
 * provide. provide calls the module's providePageViewEventsStorage and throws if it yields null.
 */
package zendesk.android.pageviewevents.internal;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import zendesk.android.internal.ZendeskScope;

public final class PageViewEventsStorageFactory implements Factory<PageViewEventsStorage> {
  private final PageViewEventsModule module;
  private final Provider<Context> contextProvider;
  private final Provider<ZendeskScope> scopeProvider;

  public PageViewEventsStorageFactory(
      PageViewEventsModule module,
      Provider<Context> contextProvider,
      Provider<ZendeskScope> scopeProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.scopeProvider = scopeProvider;
  }

  public static PageViewEventsStorageFactory create(
      PageViewEventsModule module,
      Provider<Context> contextProvider,
      Provider<ZendeskScope> scopeProvider) {
    return new PageViewEventsStorageFactory(module, contextProvider, scopeProvider);
  }

  public static PageViewEventsStorage provide(
      PageViewEventsModule instance, Context context, ZendeskScope scope) {
    // Turns a null storage from the module into an exception at this point instead of a later
    // failure.
    return Preconditions.checkNotNullFromProvides(instance.providePageViewEventsStorage(context, scope));
  }

  @Override
  public PageViewEventsStorage get() {
    // Each call resolves both providers again and asks the module for storage, because nothing is
    // cached here.
    return provide(module, contextProvider.get(), scopeProvider.get());
  }
}
