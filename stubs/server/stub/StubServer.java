/*
 * Serves a loopback port: token requests get random credentials expiring in an hour, or 403 while
 * refuseTokens is set; ASR requests open a WebSocket replying with the running byte count; PUT
 * bodies are saved in folder under the path's last segment; others get 404.
 */
package stub;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.UUID;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

/** Stand-in for the servers under productKey and for OSS (see the README). */
public class StubServer extends Dispatcher {
    public final MockWebServer server = new MockWebServer();
    public final File folder;
    public volatile boolean refuseTokens;

    public StubServer(File folder) throws IOException {
        this.folder = folder;
        server.setDispatcher(this);
        server.start(InetAddress.getLoopbackAddress(), 0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        if (path.startsWith("/business/oss/token")) {
            if (refuseTokens) {
                return new MockResponse().setResponseCode(403);
            }
            return new MockResponse().setBody(String.format(
                    "{\"accessKeyId\":\"STS.%s\",\"accessKeySecret\":\"%s\",\"securityToken\":\"%s\",\"expiration\":\"%s\"}",
                    UUID.randomUUID(), UUID.randomUUID(), UUID.randomUUID(), Instant.now().plus(1, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS)));
        }
        if (path.startsWith("/business/asr")) {
            return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                private long received;

                @Override
                public void onMessage(WebSocket webSocket, ByteString bytes) {
                    received += bytes.size();
                    webSocket.send("received " + received + " bytes");
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    webSocket.close(code, null);
                }
            });
        }
        if (request.getMethod().equals("PUT")) {
            try {
                Files.write(new File(folder, path.substring(path.lastIndexOf('/') + 1)).toPath(), request.getBody().readByteArray());
            } catch (IOException e) {
                return new MockResponse().setResponseCode(500);
            }
            return new MockResponse();
        }
        return new MockResponse().setResponseCode(404);
    }
}
