/*
 * Plain stand-in for the smart socket (a device on the LAN), for tests and the start command.
 * It answers GET /device/ss{0,1}/cmd/{0 off, 1 on, 2 state} with a JSON array whose first number is the result:
 * 1 for a command carried out, and for a state query 1 (on) or 0 (off). It keeps the two sockets' states.
 */
package stubs.socket;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SocketDevice {

    private static final Pattern PATH = Pattern.compile("/device/ss([01])/cmd/([012])");

    private final boolean[] on = new boolean[2];
    private HttpServer server;

    public synchronized boolean isOn(int socket) {
        return on[socket];
    }

    public void start(int port) throws IOException {
        // It listens only on the loopback address, so unlike a device elsewhere on the LAN it
        // answers only requests made from this same machine.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/device/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
                int code = 404;
                String body = "[2]";
                if (m.matches()) {
                    code = 200;
                    body = "[" + command(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))) + "]";
                }
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(code, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
    }

    private synchronized int command(int socket, int cmd) {
        if (cmd == 2) {
            return on[socket] ? 1 : 0;
        }
        on[socket] = cmd == 1;
        return 1;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }
}
