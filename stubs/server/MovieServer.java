// Stand-in for the movie backend server (the maker's server can't be had), for this machine.
// A POST to a movie's path of the data file is answered with that movie's JSON, encrypted with the
// app's MCrypt; referrer.php answers {"status":"200"}. Every request is printed.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import prime.james.online.util.MCrypt;

public class MovieServer {

    public static void main(String[] args) throws Exception {
        Map<String, String> movies = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get(args.length > 1 ? args[1] : "stubs/server/movies.txt"))) {
            String[] movie = line.split(" ", 4);
            if (movie.length == 4 && !line.startsWith("#")) {
                movies.put(movie[0], "{\"status\":\"200\",\"view_type\":\"" + movie[1] + "\",\"r_flag\":" + movie[2] + ",\"play_url\":\"" + movie[3] + "\"}");
            }
        }
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
                String[] field = pair.split("=", 2);
                if (field.length == 2) form.put(field[0], URLDecoder.decode(field[1], "UTF-8"));
            }
            String path = exchange.getRequestURI().getPath();
            System.out.println(exchange.getRequestMethod() + " " + path + " " + form);
            String json = "{\"status\":\"200\"}";
            try {
                if (!exchange.getRequestMethod().equals("POST")) {
                    throw new Exception("not a POST");
                } else if (!path.equals("/referrer.php")) {
                    String clear = form.getOrDefault("referrer", "") + "||" + form.getOrDefault("version", "") + "||" + form.getOrDefault("device_id", "");
                    if (!new String(new MCrypt().decrypt(form.getOrDefault("message", "")), "UTF-8").equals(clear)) {
                        json = "{\"status\":\"401\",\"message\":\"Request not valid. Kindly update the app.\"}";
                    } else {
                        json = movies.getOrDefault(path, "{\"status\":\"404\",\"message\":\"This movie is not available now.\"}");
                    }
                    System.out.println("  " + json);
                    json = new MCrypt().encrypt(json);
                }
                answer(exchange, 200, json);
            } catch (Exception e) {
                answer(exchange, 400, e.toString());
            }
        });
        server.start();
        System.out.println("Movie server on http://127.0.0.1:" + port + "/ with " + movies.keySet());
    }

    private static void answer(HttpExchange exchange, int status, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
