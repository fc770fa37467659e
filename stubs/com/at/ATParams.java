// Stand-in for the AT Internet tag SDK (no registry serves it): gathers the parameters of one hit,
// which xt_sendTag hands to ATTag.
package com.at;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class ATParams {

  public enum clicType {
    action, exitPage, navigation, download
  }

  public enum mediaType {
    mediaTypeAudio, mediaTypeVideo, mediaTypeAnimation
  }

  public enum mediaAction {
    mediaActionplay, mediaActionpause, mediaActionstop
  }

  public enum mediaQuality {
    quality22khz
  }

  public enum mediaStream {
    mediaStream96kpbs
  }

  public enum mediaSource {
    mediaSourceInt, mediaSourceExt
  }

  public enum mediaExtension {
  }

  private final Map<String, String> params = new LinkedHashMap<String, String>();

  public void put(String key, String value) {
    params.put(key, value);
  }

  public void setPage(String page) {
    put("p", page);
  }

  public void setLevel2(String level2) {
    put("s2", level2);
  }

  public void xt_click(String level2, String action, clicType type) {
    setLevel2(level2);
    setPage(action);
    put("click", type.name());
  }

  public void xt_rm(mediaType type, String level2, String playerId, String mediaName, mediaAction action,
      String listName, String duration, mediaQuality quality, mediaStream stream, mediaSource source,
      boolean live, String variable, mediaExtension extension) {
    put("type", name(type));
    setLevel2(level2);
    put("plyr", playerId);
    setPage(mediaName);
    put("a", name(action));
    put("list", listName);
    put("duration", duration);
    put("quality", name(quality));
    put("stream", name(stream));
    put("source", name(source));
    put("live", String.valueOf(live));
    put("var", variable);
    put("ext", name(extension));
  }

  /** Hands the hit built from these parameters, in the order they were put, to ATTag. */
  public void xt_sendTag() {
    StringBuilder query = new StringBuilder();
    for (Map.Entry<String, String> param : params.entrySet()) {
      if (param.getValue() != null) {
        query.append('&').append(param.getKey()).append('=').append(Uri.encode(param.getValue()));
      }
    }
    ATTag.send(query.toString());
  }

  private static String name(Enum<?> value) {
    return value == null ? null : value.name();
  }
}
