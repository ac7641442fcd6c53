/*
 * Replacement for Amazon S3, for tests and the start command: serves the stored objects to the
 * SDK's getObject over path-style addresses (GET /<bucket>/<key>). Objects are the files
 * <dataDir>/<bucket>/<key> (stubs/data/s3 in this project). A missing object gets S3's 404
 * NoSuchKey error document. Signatures are not checked.
 *
 * A plain socket server rather than com.sun.net.httpserver: that one rewrites header names
 * ("ETag" becomes "Etag"), and the SDK reads the ETag only under its exact name.
 */
package stubs.s3;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class S3Server {
    private final File dataDir;
    private ServerSocket serverSocket;
    private ExecutorService workers;
    private Thread acceptor;

    public S3Server(File dataDir) {
        this.dataDir = dataDir.getAbsoluteFile();
    }

    /** Serves on 127.0.0.1:port, one request per connection. */
    public void start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        workers = Executors.newCachedThreadPool();
        final ServerSocket listening = serverSocket;
        final ExecutorService pool = workers;
        acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!listening.isClosed()) {
                    try {
                        final Socket socket = listening.accept();
                        pool.execute(new Runnable() {
                            @Override
                            public void run() {
                                handle(socket);
                            }
                        });
                    } catch (IOException e) {
                        // Closed by stop().
                    }
                }
            }
        }, "s3-stub-" + port);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (workers != null) {
            workers.shutdownNow();
        }
        // The port is freed only once the acceptor has left accept(); a restart binds it again at once.
        try {
            if (acceptor != null) {
                acceptor.join(5000);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        acceptor = null;
        serverSocket = null;
        workers = null;
    }

    private void handle(Socket socket) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = in.readLine();
            // The request headers (host, date, signature) are not needed.
            String line;
            // Every request header is read and dropped, so Range and conditional headers such as
            // If-None-Match have no effect and a found object always comes back whole with 200,
            // unlike S3, which answers them with 206 or 304.
            while ((line = in.readLine()) != null && line.length() > 0) {
            }
            if (requestLine == null) {
                return;
            }
            String[] parts = requestLine.split(" ");
            OutputStream out = socket.getOutputStream();
            // Only GET is served here, so HEAD gets 405, unlike S3, which answers HEAD with the
            // object's headers and no body.
            if (parts.length < 2 || !parts[0].equals("GET")) {
                sendError(out, 405, "Method Not Allowed", "MethodNotAllowed",
                        "The specified method is not allowed against this resource.", parts.length > 1 ? parts[1] : "");
            } else {
                serveObject(out, new URI(parts[1]).getPath());
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // Nothing left to do.
            }
        }
    }

    /** path is decoded: /bucket/key, the key with its own slashes. */
    private void serveObject(OutputStream out, String path) throws IOException {
        int slash = path.indexOf('/', 1);
        String bucket = slash < 0 ? path.substring(1) : path.substring(1, slash);
        // A path that names only a bucket leaves the key empty and gets NoSuchKey here, whereas S3
        // answers a GET on a bucket with a listing of its objects.
        String key = slash < 0 ? "" : path.substring(slash + 1);
        File bucketDir = new File(dataDir, bucket);
        if (bucket.length() == 0 || !bucketDir.isDirectory()) {
            sendError(out, 404, "Not Found", "NoSuchBucket", "The specified bucket does not exist.", bucket);
            return;
        }
        File file = new File(bucketDir, key);
        boolean inBucket = file.getCanonicalPath().startsWith(bucketDir.getCanonicalPath() + File.separator);
        if (key.length() == 0 || !inBucket || !file.isFile()) {
            sendError(out, 404, "Not Found", "NoSuchKey", "The specified key does not exist.", key);
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        String type = URLConnection.guessContentTypeFromName(file.getName());
        Map<String, String> headers = new LinkedHashMap<String, String>();
        // The type is guessed from the file name here, while S3 returns the Content-Type stored
        // with the object when it was uploaded.
        headers.put("Content-Type", type != null ? type : "binary/octet-stream");
        headers.put("ETag", "\"" + md5Hex(body) + "\"");
        headers.put("Last-Modified", httpDate(file.lastModified()));
        send(out, 200, "OK", headers, body);
    }

    private void sendError(OutputStream out, int status, String reason, String code, String message, String resource)
            throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>"
                + message + "</Message><Resource>" + escape(resource) + "</Resource><RequestId>"
                + UUID.randomUUID() + "</RequestId></Error>";
        Map<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("Content-Type", "application/xml");
        send(out, status, reason, headers, xml.getBytes(StandardCharsets.UTF_8));
    }

    private void send(OutputStream out, int status, String reason, Map<String, String> headers, byte[] body)
            throws IOException {
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(status).append(' ').append(reason).append("\r\n");
        head.append("Date: ").append(httpDate(System.currentTimeMillis())).append("\r\n");
        for (Map.Entry<String, String> h : headers.entrySet()) {
            head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        head.append("Content-Length: ").append(body.length).append("\r\n");
        head.append("x-amz-request-id: ").append(UUID.randomUUID()).append("\r\n");
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String httpDate(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }

    private static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
