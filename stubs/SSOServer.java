// SSO服务端的替身(stand-in),不是真的登录服务。
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.UUID;

public class SSOServer {

    public static void main(String[] args) throws Exception {
        HashMap<String, String> tickets = new HashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/login", ex -> {
            String ticket = UUID.randomUUID().toString();
            tickets.put(ticket, param(ex, "user"));
            ex.getResponseHeaders().set("Location", param(ex, "service") + "?ticket=" + ticket);
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        server.createContext("/validate", ex -> {
            String user = tickets.remove(param(ex, "ticket"));
            ex.sendResponseHeaders(user == null ? 404 : 200, 0);
            ex.getResponseBody().write(user == null ? new byte[0] : ("{\"userName\":\"" + user + "\"}").getBytes("UTF-8"));
            ex.close();
        });
        server.start();
    }

    private static String param(HttpExchange ex, String name) {
        return ("&" + ex.getRequestURI().getQuery()).replaceAll(".*&" + name + "=|&.*", "");
    }
}
