// Stand-in for the app's server (paths under lw-zwbg-cloud/), plain JDK Java, on 127.0.0.1.
// Start: java stubs/server/appserver/AppServer.java [port] [data file]   (defaults: 8080, stubs/server/users.txt)
// It checks the RSA-encrypted password with the private key that matches RSAUtil's public key, hands out tokens,
// remembers devices and issues SMS codes, which it prints to its log in place of an SMS gateway.
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

public class AppServer {

    private static final String PRIVATE_KEY = "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgEAAoGBAJUD9fCsZLocKTLS0So9eBn+X6vwq9jezgFChCL/IvIy4cnCZ0dKvNez5fRb7yTmSjGAmxzLHG4Ap5mYKjTj+aCXo49wYGW5j6Z8PwVW1hC3F+vvBZqj8Qh7uD+tQ+HSkNMb3NvfGcIw+tiw/tY2XHL09AWOiNRc72tfaD74slMvAgMBAAECgYAAxKiMELJFxCrejocjGnYyPyrXn6HpR0V4qPS913HfLMRjRdozVJ8ZA1aNdxWg5831OpuGzmKKk3TvYNuHFFUzIZhjdiyEZH3z+D/0bAq/b6p1+1JaW8apA2meyNDLU9dQtDGlM7gXtmkc+3F8bnsiB8P21GejWJCrXh/uhvDjrQJBAO/ywhh8BibvXMdBXPl0O+i/k5GfCKyU1ljKewnVQqlsxZxIKLK7GMmPLsKcqLtAR9fz+19hHK9NJtbiZBbctnUCQQCe++4OecBD2bnO5l9KjjJzXLwxYJKJf3pxsqwVTIE3leDOz4ZY61D4by1U4P2zx3kJFKB4HzFF5yNTuSGxOZaTAkBsQ3o0FfGoq6OO+/z5SOqnD5mDwN/nDpjQIzv0qdaUH1HiO+SxEB4VA5ezk3/GTTCdTaaD2ItaxVLa7fb/IcLpAkAp2ALq+m55LTfzVbzk4ZIzvMenc1R+LfgrLqyOGomz+JWnuQUSKDUyfgh/W4xKogigNDacBxGv5UruAT7150NTAkB8dCRh046H7PbUjUj+Ibi/B+j+aXIkq5UK6kNCoawm72150CW0/kU58AiSCGnqMMomtLk3LdPfeouQxu8xIp6j";
    private static final Pattern GUID = Pattern.compile("\"guid\"\\s*:\\s*\"([^\"]*)\"");

    private final Map<String, String[]> users = new HashMap<>();
    private final Set<String> knownDevices = ConcurrentHashMap.newKeySet();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final PrintStream log;
    private final PrivateKey privateKey;
    private final HttpServer http;
    private String[] version;

    public AppServer(int port, Path dataFile, PrintStream log) throws IOException, GeneralSecurityException {
        this.log = log;
        privateKey = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t");
            if (fields[0].equals("version")) {
                version = fields;
            } else if (fields[0].equals("user")) {
                users.put(fields[1], fields);
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/lw-zwbg-cloud/login/in", handler(this::login));
        http.createContext("/lw-zwbg-cloud/login/doMacAddressExist", handler(this::deviceExists));
        http.createContext("/lw-zwbg-cloud/login/sendSmsCode", handler(this::sendSmsCode));
        http.createContext("/lw-zwbg-cloud/login/checkSmsCode", handler(this::checkSmsCode));
        http.createContext("/lw-zwbg-cloud/version/latest", handler(form -> ok("{\"versionCode\":" + version[1]
                + ",\"versionName\":" + quote(version[2]) + ",\"downloadUrl\":" + quote(version[3]) + "}")));
        http.start();
        log.println("AppServer on http://127.0.0.1:" + port() + "/lw-zwbg-cloud/");
    }

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get(args.length > 1 ? args[1] : "stubs/server/users.txt"), System.out);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** userName, password (RSA, Base64), appData (the chosen system, optional). */
    private String login(Map<String, String> form) {
        String[] user = users.get(form.get("userName"));
        if (user == null || !user[2].equals(decrypt(form.get("password")))) {
            return fail("用户名或密码错误");
        }
        String[] systems = user[4].split(",");
        String chosen = form.get("appData");
        if (chosen == null && systems.length > 1) {
            StringBuilder list = new StringBuilder("[");
            for (String system : systems) {
                list.append(list.length() > 1 ? "," : "").append(systemJson(system));
            }
            return ok(list.append("]").toString());
        }
        String system = systems[0];
        if (chosen != null) {
            Matcher guid = GUID.matcher(chosen);
            String prefix = (guid.find() ? guid.group(1) : "") + ":";
            system = null;
            for (String candidate : systems) {
                if (candidate.startsWith(prefix)) {
                    system = candidate;
                }
            }
            if (system == null) {
                return fail("无权访问该系统");
            }
        }
        String userUnid = UUID.nameUUIDFromBytes(user[1].getBytes(StandardCharsets.UTF_8)).toString();
        return ok("{\"user_unid\":" + quote(userUnid) + ",\"token\":" + quote(UUID.randomUUID().toString())
                + ",\"appData\":" + systemJson(system) + "}");
    }

    /** mac, userLoginName, guid: is this the user's first login on that device? */
    private String deviceExists(Map<String, String> form) {
        String[] user = users.get(form.get("userLoginName"));
        if (user == null) {
            return fail("用户不存在");
        }
        boolean first = !knownDevices.contains(deviceKey(user[1], form.get("mac")));
        return ok("{\"isFirstLogin\":" + first + ",\"phone\":" + quote(user[3]) + "}");
    }

    /** userName: sends a new code to the user's phone (here: prints it to the log). */
    private String sendSmsCode(Map<String, String> form) {
        String[] user = users.get(form.get("userName"));
        if (user == null) {
            return fail("用户不存在");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(user[1], code);
        log.println("SMS to " + user[3] + ": " + code);
        return ok("{}");
    }

    /** userName, code, mac: a right code makes the device known. */
    private String checkSmsCode(Map<String, String> form) {
        String userName = form.get("userName");
        String code = smsCodes.get(String.valueOf(userName));
        if (code == null || !code.equals(form.get("code"))) {
            return fail("验证码错误");
        }
        smsCodes.remove(userName);
        knownDevices.add(deviceKey(userName, form.get("mac")));
        return ok("{}");
    }

    private static String deviceKey(String userName, String mac) {
        return userName + "\t" + mac;
    }

    private String decrypt(String password) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(password)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static String systemJson(String system) {
        String[] parts = system.split(":", 2);
        return "{\"guid\":" + quote(parts[0]) + ",\"login_logo_name\":" + quote(parts[1]) + "}";
    }

    private static String ok(String data) {
        return "{\"meta\":{\"success\":true,\"message\":\"\"},\"data\":" + data + "}";
    }

    private static String fail(String message) {
        return "{\"meta\":{\"success\":false,\"message\":" + quote(message) + "},\"data\":null}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private interface Api {
        String answer(Map<String, String> form);
    }

    private HttpHandler handler(Api api) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = new HashMap<>();
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                for (String pair : body.split("&")) {
                    String[] kv = pair.split("=", 2);
                    if (kv.length == 2) {
                        form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                    }
                }
                String answer = api.answer(form);
                log.println(exchange.getRequestURI() + " -> " + answer);
                byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        };
    }
}
