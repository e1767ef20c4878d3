// Stand-in for the app's backend API, which can't be had here: a small HTTP server on this machine
// (127.0.0.1) that answers the app's channel requests from a JSON data file.
// Run: java -cp <gson jar> stubs/server/backend/ApiServer.java stubs/channels.json   (port 80, as root)
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer
{
    public static void main(String[] args) throws IOException
    {
        start(80, Path.of(args[0]));
        System.out.println("serving " + args[0] + " at http://api.example/Apps/Tv/Channels/api.php");
    }

    public static HttpServer start(int port, Path dataFile) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/Apps/Tv/Channels/api.php", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            byte[] answer = answer(form, dataFile).toString().getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        return server;
    }

    // the data file: {"packageName": the app it serves, "<method_name>": [{"name", "about", "image"}, ...], ...}
    static JsonObject answer(String form, Path dataFile) throws IOException
    {
        JsonObject request;
        try {
            request = JsonParser.parseString(new String(Base64.getDecoder().decode(field(form, "data")), UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return error("-1", "The request has no readable data");
        }
        JsonObject data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        if (!data.get("packageName").equals(request.get("packageName"))) {
            return error("-2", "This app is not served here");
        }
        JsonElement method = request.get("method_name");
        JsonElement channels = method == null ? null : data.get(method.getAsString());
        if (channels == null || !channels.isJsonArray()) {
            return error("-1", "Unknown method: " + method);
        }
        JsonObject answer = new JsonObject();
        answer.add("heroes", channels);
        return answer;
    }

    private static String field(String form, String name)
    {
        for (String pair : form.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), UTF_8);
            }
        }
        return null;
    }

    // the app knows an error answer by this key (ApiConstants.ERROR_KEY)
    private static JsonObject error(String status, String message)
    {
        JsonObject error = new JsonObject();
        error.addProperty("error", true);
        error.addProperty("status", status);
        error.addProperty("message", message);
        return error;
    }
}
