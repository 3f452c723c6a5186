/*
 * Stand-in for the vendor's API server, which can't be had. It answers the three form-encoded
 * POSTs of ApiService from files that a user writes under DATA_DIR:
 *   DATA_DIR/banner/<secondPosition>.json    the banner's data (image, linkDetail)
 *   DATA_DIR/order/<purchaseOrderId>.json    the order detail's data
 *   DATA_DIR/account/<purchaseOrderId>.json  the account handed to the game (bundleid and the
 *                                            fields passed to it), sent encrypted as accountCipher
 * Each request's sign must be MD5Utils.sign over its other fields.
 *
 *   java stubs/server/ApiServer.java PORT DATA_DIR
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {
    /** The AES key that the JniUtils stand-in decrypts with. */
    static final String KEY = "autologin-stub16";
    static Path data;

    public static void main(String[] args) throws Exception {
        data = Paths.get(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/v1/visitor/get_banner", exchange -> answer(exchange, "secondPosition", "banner"));
        server.createContext("/v1/purchase/get_order_detail", exchange -> answer(exchange, "purchaseOrderId", "order"));
        server.createContext("/v1/purchase/get_start_game_token", exchange -> answer(exchange, "purchaseOrderId", "account"));
        server.start();
        System.out.println("ApiServer: http://127.0.0.1:" + server.getAddress().getPort() + "/ on " + data);
    }

    static void answer(HttpExchange exchange, String idField, String folder) throws IOException {
        TreeMap<String, String> fields = new TreeMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        String sign = fields.remove("sign");
        Path file = data.resolve(folder).resolve(fields.get(idField) + ".json");
        String json;
        if (!sign(fields).equals(sign)) {
            json = "{\"code\":\"1001\",\"msg\":\"签名错误\"}";
        } else if (Files.isRegularFile(file)) {
            String content = Files.readString(file, UTF_8).trim();
            if (folder.equals("account")) {
                content = "{\"accountCipher\":\"" + encrypt(content) + "\"}";
            }
            json = "{\"code\":\"0\",\"data\":" + content + "}";
        } else if (folder.equals("banner")) {
            json = "{\"code\":\"0\",\"data\":null}";
        } else {
            json = "{\"code\":\"1002\",\"msg\":\"订单不存在\"}";
        }
        byte[] body = json.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** As MD5Utils.sign: the lowercase hex MD5 of key=value joined with &, sorted by name. */
    static String sign(TreeMap<String, String> fields) {
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            content.append(content.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content.toString().getBytes(UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String encrypt(String account) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(account.getBytes(UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
