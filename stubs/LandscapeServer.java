/*
 * Stand-in for the platform's landscapes and their tools sites, which cannot be had here: one HTTPS
 * server on 127.0.0.1 that answers for every landscape in stubs/landscapes.properties, told apart by
 * the Host header, and logs each request to standard output. JDK only; from the project's root:
 *
 *   java stubs/LandscapeServer.java <port> [SDK folder to serve as zip]
 *
 * On first start it makes its self-signed key pair in stubs/tls/keystore.p12 (password changeit),
 * which the program then takes as its trust store.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves answers from the properties that main loads into data, which every handler reads:
 * landscape.<name> gives a region and, only where its second field is tools, a tools site;
 * releases.<runtime> lists versions with the newest last; supported.<runtime> gives the oldest
 * supported version; and user.<name> gives that user's password. main must load data before it
 * calls keystore(), because a new key pair takes its DNS names from the landscape keys. handle
 * drops the port from the Host header, sends hosts that start with tools. to tools() and all
 * others to landscape(), and answers a RuntimeException with status 500. tools() answers
 * /sdk/status through status(), which compares versions field by field as integers, so 1.10 ranks
 * above 1.9. status() reports a newer release of the same major.minor as a hotfix before it checks
 * the supported floor.
 */
public class LandscapeServer {

    private static final File STUBS = new File("stubs");
    private static final String PASSWORD = "changeit";
    private static final String SDK_ZIP = "neo-sdk-%s.zip";

    private static final Properties data = new Properties();

    private static File sdkFolder;

    public static void main(String[] args) throws Exception {
        try (Reader reader = new FileReader(new File(STUBS, "landscapes.properties"))) {
            data.load(reader);
        }
        sdkFolder = args.length > 1 ? new File(args[1]) : null;
        File keystore = keystore();
        HttpsServer server = HttpsServer.create(
            new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
        server.createContext("/", LandscapeServer::handle);
        server.start();
        System.out.println("Listening on port " + args[0] + ", trust store " + keystore.getAbsolutePath());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "").toLowerCase();
            System.out.println(exchange.getRequestMethod() + " " + host + exchange.getRequestURI());
            if (host.startsWith("tools.")) {
                tools(exchange, host.substring("tools.".length()));
            } else {
                landscape(exchange, host);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, e.toString());
        }
    }

    /**
     * A landscape's tools site: the SDK status, the license and, where the server was handed an SDK
     * folder, the zips of the releases.
     */
    private static void tools(HttpExchange exchange, String landscape) throws IOException {
        String[] settings = landscapeSettings(landscape);
        String path = exchange.getRequestURI().getPath();
        if (settings == null || !"tools".equals(settings[1])) {
            send(exchange, 404, "No tools page");
        } else if (path.equals("/developer-license.txt")) {
            send(exchange, 200, new String(Files.readAllBytes(new File(STUBS, "developer-license.txt").toPath()),
                StandardCharsets.UTF_8));
        } else if (path.equals("/sdk/status")) {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String status = status(query.get("runtime"), query.get("version"));
            send(exchange, status == null ? 400 : 200, status == null ? "Unknown runtime or version" : status);
        } else if (sdkFolder != null && path.matches("/sdk/" + String.format(SDK_ZIP, "[0-9.]+"))
            && isRelease(release(path))) {
            send(exchange, 200, "application/zip", zip(release(path)));
        } else {
            send(exchange, 404, "Not found");
        }
    }

    private static boolean isRelease(String release) {
        for (String key : data.stringPropertyNames()) {
            if (key.startsWith("releases.") && Arrays.asList(data.getProperty(key).split(",")).contains(release)) {
                return true;
            }
        }
        return false;
    }

    private static String release(String zipPath) {
        return zipPath.replaceAll(".*-|\\.zip$", "");
    }

    /**
     * The SDK folder as a zip, its entries at the root, with the release in its sdk.version.
     */
    private static byte[] zip(String release) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(sdkFolder.toPath())) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                String name = sdkFolder.toPath().relativize(file).toString().replace(File.separatorChar, '/');
                byte[] content = Files.readAllBytes(file);
                if (name.equals("sdk.version")) {
                    content = new String(content, StandardCharsets.UTF_8)
                        .replaceFirst("release.version=.*", "release.version=" + release).getBytes(StandardCharsets.UTF_8);
                }
                zip.putNextEntry(new ZipEntry(name));
                zip.write(content);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /**
     * The status of the version among the runtime's releases, as JSON, or null when the runtime
     * is not listed or the version is no version.
     */
    private static String status(String runtime, String version) {
        String listed = data.getProperty("releases." + runtime);
        if (listed == null || version == null || !version.matches("\\d+(\\.\\d+)*")) {
            return null;
        }
        List<String> releases = Arrays.asList(listed.split(","));
        String newest = releases.get(releases.size() - 1);
        String offered = newest;
        String status;
        if (compare(version, newest) >= 0) {
            status = "LATEST";
        } else {
            String hotfix = null;
            for (String release : releases) {
                if (majorMinor(release).equals(majorMinor(version)) && compare(release, version) > 0) {
                    hotfix = release;
                }
            }
            if (hotfix != null) {
                status = "HOTFIX_AVAILABLE";
                offered = hotfix;
            } else if (compare(version, data.getProperty("supported." + runtime)) < 0) {
                status = "NOT_SUPPORTED";
            } else {
                status = "UPDATE_AVAILABLE";
            }
        }
        return String.format("{\"status\":\"%s\",\"sdk\":{\"version\":\"%s\",\"downloadUrl\":\"sdk/" + SDK_ZIP + "\"}}",
            status, offered, offered);
    }

    /**
     * A landscape: its region, and a small answer on any other path, for a listed user with the
     * right password or for no user at all.
     */
    private static void landscape(HttpExchange exchange, String landscape) throws IOException {
        String[] settings = landscapeSettings(landscape);
        if (settings == null) {
            send(exchange, 404, "Unknown landscape");
            return;
        }
        if (exchange.getRequestURI().getPath().equals("/location")) {
            send(exchange, 200, "{\"region\":\"" + settings[0] + "\"}");
            return;
        }
        String user = "";
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null) {
            String[] credentials = new String(Base64.getDecoder().decode(authorization.replaceFirst("^Basic ", "")),
                StandardCharsets.UTF_8).split(":", 2);
            if (credentials.length < 2 || !credentials[1].equals(data.getProperty("user." + credentials[0]))) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + landscape + "\"");
                send(exchange, 401, "Wrong user name or password");
                return;
            }
            user = ",\"user\":\"" + credentials[0] + "\"";
        }
        send(exchange, 200, "{\"landscape\":\"" + landscape + "\"" + user + ",\"path\":\""
            + exchange.getRequestURI().getPath() + "\"}");
    }

    private static String[] landscapeSettings(String landscape) {
        String settings = data.getProperty("landscape." + landscape);
        return settings == null ? null : settings.split(",");
    }

    private static String majorMinor(String version) {
        String[] parts = version.split("\\.");
        return parts[0] + "." + (parts.length > 1 ? parts[1] : "0");
    }

    private static int compare(String version, String other) {
        String[] first = version.split("\\.");
        String[] second = other.split("\\.");
        for (int i = 0; i < Math.max(first.length, second.length); i++) {
            int difference = (i < first.length ? Integer.parseInt(first[i]) : 0)
                - (i < second.length ? Integer.parseInt(second[i]) : 0);
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nameAndValue = pair.split("=", 2);
            query.put(URLDecoder.decode(nameAndValue[0], "UTF-8"),
                nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], "UTF-8") : "");
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, body.startsWith("{") ? "application/json" : "text/plain",
            body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The key pair, made with keytool on first start, for every landscape and its tools site.
     */
    private static File keystore() throws IOException, InterruptedException {
        File keystore = new File(STUBS, "tls/keystore.p12");
        if (!keystore.isFile()) {
            keystore.getParentFile().mkdirs();
            StringBuilder names = new StringBuilder("SAN=dns:localhost");
            for (String key : data.stringPropertyNames()) {
                if (key.startsWith("landscape.")) {
                    String landscape = key.substring("landscape.".length());
                    names.append(",dns:").append(landscape).append(",dns:tools.").append(landscape);
                }
            }
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "landscape", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=Landscape stand-in", "-ext", names.toString(), "-storetype", "PKCS12",
                "-keystore", keystore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
        }
        return keystore;
    }

    private static SSLContext sslContext(File keystore) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }
}
