/*
 * Stand-in for the outside servers that the app talks to, which can't be had here: the chat server
 * (chat.php at its fixed address), the update server (update.example, over https) and the image
 * host. It is not those servers. It listens on 127.0.0.1 at the port of the JVM setting
 * http.proxyPort, which the build also gives as the http and https proxy, so every request of the
 * app arrives here and is answered by the host that it names. TLS for update.example uses the key
 * store that the build makes with keytool, the same file that the JVM trusts.
 */
package standin;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class StandIn implements Closeable {
    /** Pause between two pieces of a streamed answer, so that a reader can stop in between. */
    static final int PAUSE_MS = 150;
    private final String latestVersion;
    private final SSLSocketFactory tls;
    private final ServerSocket server = new ServerSocket();
    /** How many turns the history last stored by a POST holds. */
    private volatile int turns;
    /** While set, every history POST is refused, as a server that can't take it would. */
    public volatile boolean refuseHistory;

    /** Starts serving; the update server will answer latestVersion. */
    public StandIn(String latestVersion) throws Exception {
        this.latestVersion = latestVersion;
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        tls = context.getSocketFactory();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("http.proxyPort")));
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket socket = server.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    /** The answer to a question: it repeats the question and tells how many earlier turns it knows. */
    private static String[] answer(String question, int turns) {
        return new String[]{"你问的是：", question, "。", "我记得之前的", String.valueOf(turns), "轮对话。"};
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] request = readLine(in).split(" ");
            int length = readHeaders(in);
            if (request[0].equals("CONNECT")) {
                s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                String host = request[1].substring(0, request[1].indexOf(':'));
                SSLSocket secure = (SSLSocket) tls.createSocket(s, host, 443, true);
                secure.setUseClientMode(false);
                in = new BufferedInputStream(secure.getInputStream());
                String[] inner = readLine(in).split(" ");
                readHeaders(in);
                respond(host, URI.create(inner[1]), "", secure.getOutputStream());
                secure.close();
            } else {
                byte[] body = in.readNBytes(length);
                respond(URI.create(request[1]).getHost(), URI.create(request[1]),
                        new String(body, StandardCharsets.UTF_8), s.getOutputStream());
            }
        } catch (Exception e) {
            // The client went away, for instance when the app stops reading a streamed answer.
        }
    }

    private void respond(String host, URI uri, String body, OutputStream out) throws Exception {
        if (host.equals("update.example") && uri.getPath().equals("/chat/gpt.txt")) {
            reply(out, "text/plain", latestVersion.getBytes(StandardCharsets.UTF_8));
        } else if (host.endsWith("qlogo.cn")) {
            BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
            Graphics graphics = image.getGraphics();
            graphics.setColor(Color.ORANGE);
            graphics.fillRect(0, 0, 100, 100);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            reply(out, "image/png", png.toByteArray());
        } else if (uri.getPath().equals("/chat.php") && body.startsWith("data=")) {
            String word = "fail";
            try {
                if (refuseHistory) {
                    throw new IllegalStateException("refused");
                }
                turns = new JSONObject(URLDecoder.decode(body.substring(5), "UTF-8")).getJSONArray("chat").length();
                word = "success";
            } catch (Exception e) {
                // Not a JSON object with a "chat" array, or refuseHistory set: refused.
            }
            reply(out, "text/plain", word.getBytes(StandardCharsets.UTF_8));
        } else if (uri.getPath().equals("/chat.php") && uri.getRawQuery() != null && uri.getRawQuery().startsWith("q=")) {
            String question = URLDecoder.decode(uri.getRawQuery().substring(2), "UTF-8");
            out.write(head("text/event-stream"));
            for (String piece : answer(question, turns)) {
                out.write(("data: " + new JSONObject().put("content", piece) + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                Thread.sleep(PAUSE_MS);
            }
        } else {
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        }
        out.flush();
    }

    private static byte[] head(String type) {
        return ("HTTP/1.1 200 OK\r\nContent-Type: " + type + "; charset=utf-8\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.US_ASCII);
    }

    private static void reply(OutputStream out, String type, byte[] content) throws IOException {
        out.write(head(type));
        out.write(content);
    }

    /** Reads the header lines up to the empty one and gives the body's Content-Length (0 when none). */
    private static int readHeaders(InputStream in) throws IOException {
        int length = 0;
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            if (line.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(line.substring(15).trim());
            }
        }
        return length;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b == -1) {
                throw new IOException("connection closed");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }
}
