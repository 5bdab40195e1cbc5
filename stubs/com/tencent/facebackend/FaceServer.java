/*
 * Stand-in for the face service (the maker's face-pinch server, which can't be had): a small HTTP
 * server on this machine, run as a program of its own. It takes FaceActivity's JSON POST
 * (app_id, url, gender, session_id), fetches the photo at "url" and answers with what it measures
 * of that picture: its width, height and mean colour. It recognises no face. The app finds it
 * through the setting "face_server_url"; its port is the first command-line argument (default
 * 8788, the setting's default).
 */
package com.tencent.facebackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

public final class FaceServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8788;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/pinchapi/facepinch", FaceServer::serve);
        server.start();
        System.out.println("face service at http://127.0.0.1:" + port + "/pinchapi/facepinch");
    }

    private static void serve(HttpExchange exchange) throws IOException {
        byte[] reply;
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            for (int b; (b = in.read()) != -1; ) {
                body.write(b);
            }
            JSONObject req = new JSONObject(body.toString("UTF-8"));
            String answer = measure(req).put("session_id", req.optInt("session_id")).toString();
            System.out.println("photo " + req.optString("url") + ": " + answer);
            reply = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
        } catch (JSONException e) {
            reply = new byte[0];
            exchange.sendResponseHeaders(400, -1);
        }
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    /** The picture's size and mean colour, or an error when it can't be fetched or read. */
    private static JSONObject measure(JSONObject req) throws JSONException {
        BufferedImage photo;
        try {
            photo = ImageIO.read(new URL(req.getString("url")));
        } catch (IOException e) {
            return new JSONObject().put("ret", 1).put("msg", "photo not fetched: " + e.getMessage());
        }
        if (photo == null) {
            return new JSONObject().put("ret", 2).put("msg", "not a picture");
        }
        long r = 0, g = 0, b = 0;
        for (int y = 0; y < photo.getHeight(); y++) {
            for (int x = 0; x < photo.getWidth(); x++) {
                int rgb = photo.getRGB(x, y);
                r += (rgb >> 16) & 0xFF;
                g += (rgb >> 8) & 0xFF;
                b += rgb & 0xFF;
            }
        }
        long n = (long) photo.getWidth() * photo.getHeight();
        return new JSONObject().put("ret", 0).put("width", photo.getWidth()).put("height", photo.getHeight())
                .put("mean_color", String.format("#%02x%02x%02x", r / n, g / n, b / n));
    }
}
