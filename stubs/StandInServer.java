/*
 * Stand-in for the vendor's server (www.vendor.example: ads and click reports) and the upload
 * servers (www.upload.example, www.upload-server.example, uploads.example), on 127.0.0.1. The
 * MIDlet's URLs stay as written: the JVM's proxy settings (http.proxyHost=127.0.0.1,
 * http.proxyPort=its port) send them here.
 *
 *   java StandInServer PORT FOLDER    (uploads are kept under FOLDER/category/)
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class StandInServer implements HttpHandler {

    private final HttpServer server;
    private final File folder;
    private int clicks;

    public StandInServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("StandInServer on 127.0.0.1:" + server.port() + ", uploads in " + args[1]);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized int clicks() {
        return clicks;
    }

    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        System.out.println("StandInServer: " + method + " " + exchange.getRequestURI());
        if (method.equals("POST") && path.matches("/pav/handleUpload[PAV]\\.php")) {
            File category = new File(folder, parameter(query, "c"));
            category.mkdirs();
            File kept = File.createTempFile("upload-", parameter(query, "ext"), category);
            byte[] body = read(exchange.getRequestBody());
            OutputStream out = new FileOutputStream(kept);
            out.write(body);
            out.close();
            answer(exchange, 200, "text/plain", ("Kept " + category.getName() + "/" + kept.getName()
                    + ", " + body.length + " bytes\n").getBytes("UTF-8"));
        } else if (method.equals("GET") && path.equals("/pav/ad.php")) {
            exchange.getResponseHeaders().set("X-Ad-Link",
                    "http://www.vendor.example/pav.php?ad=" + parameter(query, "n"));
            BufferedImage blank = new BufferedImage(120, 24, BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream picture = new ByteArrayOutputStream();
            ImageIO.write(blank, "png", picture);
            answer(exchange, 200, "image/png", picture.toByteArray());
        } else if (method.equals("GET") && path.equals("/pav/click.php")) {
            synchronized (this) {
                clicks++;
            }
            System.out.println("StandInServer: ad click " + clicks() + " from pid " + parameter(query, "pid"));
            answer(exchange, 200, "text/plain", "OK\n".getBytes("UTF-8"));
        } else {
            answer(exchange, 404, "text/plain", "Not found\n".getBytes("UTF-8"));
        }
    }

    private static String parameter(String query, String name) {
        String[] pairs = query == null ? new String[0] : query.split("&");
        for (int i = 0; i < pairs.length; i++)
            if (pairs[i].startsWith(name + "="))
                return pairs[i].substring(name.length() + 1);
        return "";
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1)
            bytes.write(buffer, 0, n);
        return bytes.toByteArray();
    }

    private static void answer(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
