package com.md.buzz.start;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stands in for the feed/menu, promo and version servers: serves the files of one folder on
 * loopback, at the port that the app's URLs name. A missing file answers 404.
 */
public final class LoopbackServer implements AutoCloseable {

  public static final int PORT = 18080;
  public static final String URL = "http://localhost:" + PORT;

  private final HttpServer server;

  public LoopbackServer(final File root) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
    server.createContext("/", exchange -> {
      File file = new File(root, exchange.getRequestURI().getPath());
      byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
      exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
      if (body != null) {
        exchange.getResponseBody().write(body);
      }
      exchange.close();
    });
    server.start();
  }

  @Override
  public void close() {
    server.stop(0);
  }
}
