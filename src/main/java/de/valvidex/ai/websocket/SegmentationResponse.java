/*
 * Reads the server's answer to SEGMENTATION into a typed object. Jackson builds it through the
 * annotated constructor, and the nested Data reads the corners block through its own creator.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * Answer to a segmentation request: the corners of the document found in the image, or null when
 * none was found.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SegmentationResponse extends WebSocketResponse<SegmentationResponse.Data> {
  /**
   * Jackson picks this constructor because each parameter names its key.
   */
  public SegmentationResponse(
      @JsonProperty("id") int id,
      @JsonProperty("version") String version,
      @JsonProperty("token") String token,
      @JsonProperty("data") Data data,
      @JsonProperty("next_state") SessionState nextState) {
    // The command is fixed here and never read from the frame; the frame's command key is skipped
    // under ignoreUnknown.
    super(id, Command.SEGMENTATION, version, token, data, nextState);
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Data implements DataPayload {
    private final Corners corners;

    @JsonCreator
    public Data(
        @JsonProperty("corners") Corners corners) {
      this.corners = corners;
    }

    public Corners getCorners() {
      return corners;
    }
  }
}
