/*
 * Builds the first request of a session, with command START. Callers supply the id, token and
 * data, and the constructor adds the current protocol version and the START state. Jackson writes
 * it through the envelope getters and Data's getters.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

import java.util.List;

/**
 * The first request of a session, for the state START. It names the client platform and the
 * device features; both are null for servers older than 2.12.0.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StartRequest extends WebSocketRequest<StartRequest.Data> {
  public StartRequest(@JsonProperty("id") int id, @JsonProperty("token") String token,
      @JsonProperty("data") Data data) {
    // Version and state are constants here, so reading this class back ignores any version or
    // state in the frame.
    super(id, Command.START, Version.getCurrent(), token, data, SessionState.START);
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Data implements DataPayload {
    private final Platform platform;
    /**
     * Stored as given; the getter hands back this same list.
     */
    private final List<DeviceFeature> deviceFeatures;

    @JsonCreator
    public Data(
        @JsonProperty("platform") Platform platform,
        @JsonProperty("deviceFeatures") List<DeviceFeature> deviceFeatures) {
      this.platform = platform;
      this.deviceFeatures = deviceFeatures;
    }

    public Platform getPlatform() {
      return platform;
    }

    public List<DeviceFeature> getDeviceFeatures() {
      return deviceFeatures;
    }
  }
}
