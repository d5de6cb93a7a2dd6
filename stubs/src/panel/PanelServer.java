package panel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Stand-in for the panel server (https://panel.example/admin-dashboard), which can't be had here.
 * It listens on 127.0.0.1 at a free port and answers from panel-data.json: sign-in (login.php),
 * session check (verify.php), catalog (catalog.php) and the catalog's images.
 */
public final class PanelServer {
    private final HttpServer server;
    private final JSONObject data;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final List<String> log = new CopyOnWriteArrayList<>();

    private PanelServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        try (InputStream in = PanelServer.class.getResourceAsStream("panel-data.json")) {
            // Image and stream URLs in the data file name this server as ${BASE}.
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("${BASE}", base()));
        }
        server.createContext("/admin-dashboard/api/", this::api);
        server.createContext("/admin-dashboard/images/", this::image);
    }

    public static PanelServer start() throws Exception {
        PanelServer panel = new PanelServer();
        panel.server.start();
        return panel;
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/admin-dashboard";
    }

    /** The paths of the requests answered so far. */
    public List<String> log() { return log; }

    public void stop() { server.stop(0); }

    private void api(HttpExchange exchange) throws IOException {
        log.add(exchange.getRequestURI().getPath());
        String name = exchange.getRequestURI().getPath().replaceAll(".*/", "");
        String answer;
        try {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String user = tokens.get(body.optString("token"));
            JSONObject reply;
            if ("login.php".equals(name)) reply = login(body.optString("username"), body.optString("password"));
            else if (user == null) reply = refuse("Tu sesión expiró. Inicia sesión de nuevo.");
            else if ("verify.php".equals(name)) reply = new JSONObject().put("ok", true).put("username", user);
            else if ("catalog.php".equals(name)) reply = new JSONObject().put("ok", true).put("items", data.getJSONArray("catalog"));
            else reply = refuse("Solicitud desconocida.");
            answer = reply.toString();
        } catch (Exception e) {
            answer = "{\"ok\":false,\"message\":\"Solicitud inválida.\"}";
        }
        send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject login(String user, String password) throws Exception {
        JSONArray accounts = data.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (account.getString("username").equals(user) && account.getString("password").equals(password)) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, user);
                return new JSONObject().put("ok", true).put("token", token).put("username", user);
            }
        }
        return refuse("Usuario o contraseña incorrectos.");
    }

    private static JSONObject refuse(String message) throws Exception {
        return new JSONObject().put("ok", false).put("message", message);
    }

    /** Draws each listed image as a solid block in a colour of its own; other names are 404. */
    private void image(HttpExchange exchange) throws IOException {
        log.add(exchange.getRequestURI().getPath());
        String name = exchange.getRequestURI().getPath().replaceAll(".*/", "").replace(".png", "");
        JSONArray images = data.optJSONArray("images");
        for (int i = 0; images != null && i < images.length(); i++) {
            if (!name.equals(images.optString(i))) continue;
            BufferedImage picture = new BufferedImage(16, 24, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 24; y++) for (int x = 0; x < 16; x++) picture.setRGB(x, y, name.hashCode() & 0xFFFFFF);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(picture, "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
            return;
        }
        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
