/*
 * Supplies the PageViewEvents object for dependency injection by combining a repository and a
 * scope through the module. The constructor and create only store the providers, and nothing is
 * resolved until get() runs. get() then fetches both values and passes them to the static provide.
 */
package zendesk.android.pageviewevents.internal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import zendesk.android.internal.ZendeskScope;
import zendesk.android.pageviewevents.PageViewEvents;

public final class PageViewEventsFactory implements Factory<PageViewEvents> {
  private final PageViewEventsModule module;
  private final Provider<PageViewEventsRepository> repositoryProvider;
  private final Provider<ZendeskScope> scopeProvider;

  public PageViewEventsFactory(
      PageViewEventsModule module,
      Provider<PageViewEventsRepository> repositoryProvider,
      Provider<ZendeskScope> scopeProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
    this.scopeProvider = scopeProvider;
  }

  public static PageViewEventsFactory create(
      PageViewEventsModule module,
      Provider<PageViewEventsRepository> repositoryProvider,
      Provider<ZendeskScope> scopeProvider) {
    return new PageViewEventsFactory(module, repositoryProvider, scopeProvider);
  }

  public static PageViewEvents provide(
      PageViewEventsModule instance,
      PageViewEventsRepository repository,
      ZendeskScope scope) {
    // A null result from providePageViewEvents becomes an exception here rather than being passed
    // on to the caller.
    return Preconditions.checkNotNullFromProvides(instance.providePageViewEvents(repository, scope));
  }

  @Override
  public PageViewEvents get() {
    // The repository is fetched before the scope, and no result is cached, so every call reaches
    // the module again.
    return provide(module, repositoryProvider.get(), scopeProvider.get());
  }
}
