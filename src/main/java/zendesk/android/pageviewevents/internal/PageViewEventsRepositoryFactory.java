/*
 * Assembles the page-view events repository from five dependencies: configuration,
 * ConversationKit, local storage, the network API and header construction. The providers are
 * stored at construction and are only resolved in get(), which pulls each one and forwards them to
 * the static provide. provide calls the module's providePageViewEventsRepository and rejects a
 * null result with an exception. The parameter order of provide matches the module method, and
 * each parameter has a distinct type, so a misordered argument fails to compile instead of being
 * silently misrouted.
 */
package zendesk.android.pageviewevents.internal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import zendesk.android.internal.ZendeskComponentConfig;
import zendesk.android.internal.network.HeaderFactory;
import zendesk.conversationkit.android.ConversationKit;

public final class PageViewEventsRepositoryFactory implements Factory<PageViewEventsRepository> {
  /**
   * The module does the actual construction; it is held only so that
   * providePageViewEventsRepository can be called on it.
   */
  private final PageViewEventsModule module;
  private final Provider<ZendeskComponentConfig> configProvider;
  private final Provider<ConversationKit> conversationKitProvider;
  private final Provider<PageViewEventsStorage> pageViewEventsStorageProvider;
  private final Provider<PageViewEventsApi> apiProvider;
  /**
   * Supplies the HeaderFactory, passed last as the headerFactory argument.
   */
  private final Provider<HeaderFactory> headerFactoryProvider;

  public PageViewEventsRepositoryFactory(
      PageViewEventsModule module,
      Provider<ZendeskComponentConfig> configProvider,
      Provider<ConversationKit> conversationKitProvider,
      Provider<PageViewEventsStorage> pageViewEventsStorageProvider,
      Provider<PageViewEventsApi> apiProvider,
      Provider<HeaderFactory> headerFactoryProvider) {
    this.module = module;
    this.configProvider = configProvider;
    this.conversationKitProvider = conversationKitProvider;
    this.pageViewEventsStorageProvider = pageViewEventsStorageProvider;
    this.apiProvider = apiProvider;
    this.headerFactoryProvider = headerFactoryProvider;
  }

  public static PageViewEventsRepositoryFactory create(
      PageViewEventsModule module,
      Provider<ZendeskComponentConfig> configProvider,
      Provider<ConversationKit> conversationKitProvider,
      Provider<PageViewEventsStorage> pageViewEventsStorageProvider,
      Provider<PageViewEventsApi> apiProvider,
      Provider<HeaderFactory> headerFactoryProvider) {
    return new PageViewEventsRepositoryFactory(
        module,
        configProvider,
        conversationKitProvider,
        pageViewEventsStorageProvider,
        apiProvider,
        headerFactoryProvider);
  }

  /**
   * Because this method is static, callers that already hold resolved instances can build a
   * repository without going through providers.
   */
  public static PageViewEventsRepository provide(
      PageViewEventsModule instance,
      ZendeskComponentConfig config,
      ConversationKit conversationKit,
      PageViewEventsStorage pageViewEventsStorage,
      PageViewEventsApi api,
      HeaderFactory headerFactory) {
    return Preconditions.checkNotNullFromProvides(
        instance.providePageViewEventsRepository(
            config, conversationKit, pageViewEventsStorage, api, headerFactory));
  }

  @Override
  public PageViewEventsRepository get() {
    // The providers are resolved in parameter order: config, ConversationKit, storage, API, then
    // headers. If one of them throws, the later ones are never fetched, and no repository is
    // cached between calls.
    return provide(
        module,
        configProvider.get(),
        conversationKitProvider.get(),
        pageViewEventsStorageProvider.get(),
        apiProvider.get(),
        headerFactoryProvider.get());
  }
}
