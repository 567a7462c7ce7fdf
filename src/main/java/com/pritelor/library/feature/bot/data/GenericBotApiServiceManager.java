/*
 * Keeps a concurrent map from service name to BotApiService and routes each query to the service
 * registered under that name. Registering under an existing name replaces the earlier service.
 * Because ConcurrentHashMap rejects null keys and values, a null name makes both registerService
 * and getService throw NullPointerException.
 */
package com.pritelor.library.feature.bot.data;

import io.reactivex.Flowable;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class GenericBotApiServiceManager implements BotApiServiceManager {

  private final Map<String, BotApiService> services = new ConcurrentHashMap<>();

  @Override
  public void registerService(String name, BotApiService service) {
    // A null service is rejected here, before the map is touched.
    Objects.requireNonNull(service);
    services.put(name, service);
  }

  /**
   * The name is checked before the query, so a null query to an unknown name gives an error
   * stream, while a null query to a known name gives an empty one.
   */
  @Override
  public Flowable<BotApiServiceResponse> query(String serviceName, BotQuery query) {
    BotApiService service = getService(serviceName);
    if (service == null) {
      return Flowable.error(
          new IllegalArgumentException("No Bot service registered with name: " + serviceName));
    } else if (query == null) {
      return Flowable.empty();
    }

    return service.query(query);
  }

  /**
   * Returns null when nothing is registered under the name; query turns that null into an
   * IllegalArgumentException stream.
   */
  public BotApiService getService(String name) {
    return services.get(name);
  }
}
