/*
 * Stand-in for the COS storage service and its CDN (not to be had here): a small HTTP server on
 * this machine. PUT /bucket/path stores the body under the root folder when it carries a token
 * issued by the backend stand-in; GET /path serves any stored file, so uploads and the content
 * packages put under root/content/ can be fetched again; GET /path/thumbnail answers a smaller copy
 * of the picture at /path, as the image host's thumbnail style does. Settings: kapu.cos.host (default
 * 127.0.0.1), kapu.cos.port (default: any free port), kapu.cos.root (default: a folder in the
 * temp dir).
 */
package com.tencent.qcloud.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class CosFileServer {
    private static final int THUMBNAIL_SIZE = 256;
    private static CosFileServer sInstance;
    private final HttpServer server;
    private final File root;
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());

    public static synchronized CosFileServer getInstance() {
        if (sInstance == null) {
            try {
                sInstance = new CosFileServer();
            } catch (IOException e) {
                throw new IllegalStateException("cos server did not start", e);
            }
        }
        return sInstance;
    }

    private CosFileServer() throws IOException {
        root = new File(System.getProperty("kapu.cos.root", new File(System.getProperty("java.io.tmpdir"), "kapu-cos").getPath()));
        root.mkdirs();
        String host = System.getProperty("kapu.cos.host", "127.0.0.1");
        int port = Integer.parseInt(System.getProperty("kapu.cos.port", "0"));
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** host:port that clients reach this server at. */
    public String getHost() {
        InetSocketAddress address = server.getAddress();
        return address.getHostString() + ":" + address.getPort();
    }

    public String getBaseUrl() {
        return "http://" + getHost() + "/";
    }

    public File getRoot() {
        return root;
    }

    /** A token that lets its holder upload; the backend stand-in hands it out with credentials. */
    public String issueToken() {
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return token;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            File file = new File(root, path).getCanonicalFile();
            if (!file.getPath().startsWith(root.getCanonicalPath() + File.separator)) {
                exchange.sendResponseHeaders(403, -1);
            } else if ("PUT".equals(exchange.getRequestMethod())) {
                // Only this token header is checked in this stub; COS also needs a request
                // signature, made with the secret key, in the Authorization header, and refuses a
                // write that lacks one.
                if (!tokens.contains(exchange.getRequestHeaders().getFirst("x-cos-security-token"))) {
                    exchange.sendResponseHeaders(403, -1);
                    return;
                }
                file.getParentFile().mkdirs();
                try (InputStream in = exchange.getRequestBody()) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                // The ETag here is the stored length in hex; COS answers a simple upload with the
                // MD5 of the object in hex, in quotes.
                exchange.getResponseHeaders().set("ETag", Long.toHexString(file.length()));
                exchange.sendResponseHeaders(200, -1);
            } else if ("GET".equals(exchange.getRequestMethod()) && file.isFile()) {
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            } else if ("GET".equals(exchange.getRequestMethod()) && "thumbnail".equals(file.getName())
                    && file.getParentFile().isFile()) {
                byte[] thumbnail = thumbnail(file.getParentFile());
                exchange.sendResponseHeaders(thumbnail == null ? 404 : 200, thumbnail == null ? -1 : thumbnail.length);
                if (thumbnail != null) {
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(thumbnail);
                    }
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }

    /** The picture scaled down to at most THUMBNAIL_SIZE pixels a side; null when the file is no picture. */
    private static byte[] thumbnail(File picture) throws IOException {
        BufferedImage image = ImageIO.read(picture);
        if (image == null) {
            return null;
        }
        float scale = Math.min(1f, (float) THUMBNAIL_SIZE / Math.max(image.getWidth(), image.getHeight()));
        int width = Math.max(1, Math.round(image.getWidth() * scale));
        int height = Math.max(1, Math.round(image.getHeight() * scale));
        boolean alpha = image.getColorModel().hasAlpha();
        BufferedImage small = new BufferedImage(width, height, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        small.createGraphics().drawImage(image, 0, 0, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(small, alpha ? "png" : "jpg", out);
        return out.toByteArray();
    }
}
