// Stand-in for Muse's server, for tests and the start example. The real server
// cannot be had, so this one answers the calls the app makes (see MuseService,
// the jobs and OptionActivity) from its own in-memory state, seeded with the
// accounts in the file named by the system property stub.accounts.
// HTTPS on 127.0.0.1:443 with the PKCS12 key store at stub.keystore (password
// stub.pass); api.example, service.example and files.example all map here.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MuseServer {

    public static final String API = "/api_mobile";
    public static final String FILES_URL = "https://files.example/filestore/";
    public static final long MB = 1024L * 1024L;

    public static class Account {
        public String email;
        public String password;
        public String fullname;
        public int quota; // MB
        public List<Folder> folders = new ArrayList<>();
        public List<StoredFile> files = new ArrayList<>();
        public byte[] addressbook; // phone-book backup, null when none
    }

    public static class Folder {
        public int id;
        public String name;
    }

    public static class StoredFile {
        public int id;
        public int folder; // 0 when in no folder
        public String title;
        public String fileName; // the name in its URL, with its extension
        public String tags;
        public String description;
        public int privacy; // 0 public, 1 private
        public int viewed;
        public byte[] bytes;
        public Date date;
    }

    public static class Share {
        public String kind; // "file" or "folder"
        public int ref;
        public String owner; // e-mail of the account that shared
        public String emails;
        public String message;
        public int expired;
    }

    static class Part {
        String name;
        String fileName;
        byte[] bytes;
    }

    private static final Set<String> CALLS = Set.of(
            "GET /folder/list", "POST /folder/create", "POST /folder/rename.php",
            "POST /folder/share.php", "POST /folder/delete.php", "GET /files", "GET /file",
            "POST /file", "POST /file/rename/index.php", "POST /file/share/index.php",
            "POST /file/move/index.php", "POST /jordan_testing_upload", "POST /addressbook",
            "GET /user/info/index.php");

    private static final SecureRandom RANDOM = new SecureRandom();
    private static HttpsServer server;
    private static List<Account> accounts;
    private static final Map<String, String> tokens = new HashMap<>(); // token -> e-mail
    private static final List<Share> shares = new ArrayList<>();
    private static int nextFolderId = 1;
    private static int nextFileId = 1;

    // ---- starting ----

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        accounts();
        try {
            char[] pass = System.getProperty("stub.pass", "").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
                keys.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", MuseServer::exchange);
            s.setExecutor(Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "muse-server");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("Muse server stand-in could not start: " + e, e);
        }
    }

    // ---- state, for the handlers and for tests ----

    public static synchronized void reset() {
        accounts = loadSeed(System.getProperty("stub.accounts", "stubs/accounts.json"));
        tokens.clear();
        shares.clear();
    }

    public static synchronized Account account(String email) {
        if (email == null) {
            return null;
        }
        for (Account a : accounts()) {
            if (a.email.equalsIgnoreCase(email.trim())) {
                return a;
            }
        }
        return null;
    }

    public static synchronized List<Share> shares() {
        return new ArrayList<>(shares);
    }

    public static synchronized String newToken(String email) {
        Account a = existing(email);
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) {
            token.append(String.format("%02x", x));
        }
        tokens.put(token.toString(), a.email);
        return token.toString();
    }

    public static synchronized Folder createFolder(String email, String name) {
        Account a = existing(email);
        if (name == null || name.trim().isEmpty()) {
            throw new IllegalArgumentException("Folder name is empty");
        }
        Folder f = new Folder();
        f.id = nextFolderId++;
        f.name = name.trim();
        a.folders.add(f);
        return f;
    }

    // A folder that is not one of the account's (0, -1...) stores the file in no folder.
    public static synchronized StoredFile store(String email, int folder, String title, String tags,
            String description, int privacy, String fileName, byte[] bytes) {
        Account a = existing(email);
        StoredFile f = new StoredFile();
        f.id = nextFileId++;
        f.folder = folderOf(a, folder) != null ? folder : 0;
        f.fileName = cleanFileName(fileName);
        f.title = title == null || title.trim().isEmpty() ? f.fileName : title.trim();
        f.tags = tags == null ? "" : tags;
        f.description = description == null ? "" : description;
        f.privacy = privacy == 1 ? 1 : 0;
        f.bytes = bytes == null ? new byte[0] : bytes;
        f.date = new Date();
        a.files.add(f);
        return f;
    }

    public static String src(StoredFile f) {
        String name = URLEncoder.encode(f.fileName, StandardCharsets.UTF_8).replace("+", "%20");
        return FILES_URL + f.id + "/" + name;
    }

    public static String addressbookUrl(String email) {
        return FILES_URL + "addressbook/CTM_Contacts_" + email + ".vcf";
    }

    private static List<Account> accounts() {
        if (accounts == null) {
            reset();
        }
        return accounts;
    }

    private static Account existing(String email) {
        Account a = account(email);
        if (a == null) {
            throw new IllegalArgumentException("Unknown account: " + email);
        }
        return a;
    }

    private static Folder folderOf(Account a, Integer id) {
        if (id == null) {
            return null;
        }
        for (Folder f : a.folders) {
            if (f.id == id) {
                return f;
            }
        }
        return null;
    }

    private static StoredFile fileOf(Account a, Integer id) {
        if (id == null) {
            return null;
        }
        for (StoredFile f : a.files) {
            if (f.id == id) {
                return f;
            }
        }
        return null;
    }

    private static String cleanFileName(String name) {
        if (name == null) {
            name = "";
        }
        name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1).trim();
        return name.isEmpty() ? "file" : name;
    }

    private static long usedBytes(Account a) {
        long total = 0;
        for (StoredFile f : a.files) {
            total += f.bytes.length;
        }
        return total;
    }

    // ---- seed file: {"accounts":[{"email":..,"password":..,"fullname":..,"quota":..}, ...]} ----

    private static List<Account> loadSeed(String path) {
        String text;
        try {
            text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the accounts seed file " + path + ": " + e, e);
        }
        List<Account> list = new ArrayList<>();
        Matcher m = Pattern.compile("\\{([^{}]*)\\}").matcher(text);
        while (m.find()) {
            String body = m.group(1);
            Account a = new Account();
            a.email = seedString(body, "email");
            a.password = seedString(body, "password");
            a.fullname = seedString(body, "fullname");
            Matcher q = Pattern.compile("\"quota\"\\s*:\\s*(\\d+)").matcher(body);
            a.quota = q.find() ? Integer.parseInt(q.group(1)) : 0;
            if (a.email != null && a.password != null) {
                if (a.fullname == null) {
                    a.fullname = a.email;
                }
                list.add(a);
            }
        }
        return list;
    }

    private static String seedString(String body, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(body);
        if (!m.find()) {
            return null;
        }
        String s = m.group(1);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 >= s.length()) {
                out.append(c);
                continue;
            }
            char e = s.charAt(++i);
            if (e == 'n') {
                out.append('\n');
            } else if (e == 't') {
                out.append('\t');
            } else if (e == 'r') {
                out.append('\r');
            } else if (e == 'u' && i + 4 < s.length()) {
                out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                out.append(e);
            }
        }
        return out.toString();
    }

    // ---- HTTP ----

    private static void exchange(HttpExchange ex) {
        try {
            handle(ex);
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, "GET", 500, "application/json; charset=UTF-8",
                        fail("Server error").getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the answer was already under way
            }
        } finally {
            ex.close();
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();

        if (path.startsWith("/filestore/")) {
            if (method.equals("GET") || method.equals("HEAD")) {
                serveStored(ex, method, path.substring("/filestore/".length()));
            } else {
                notFound(ex, method);
            }
            return;
        }
        if (!path.startsWith(API + "/")) {
            notFound(ex, method);
            return;
        }
        String route = path.substring(API.length());
        if (route.length() > 1 && route.endsWith("/")) {
            route = route.substring(0, route.length() - 1);
        }

        Map<String, String> params = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        Map<String, Part> parts = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (method.equals("POST") && type != null) {
            String lower = type.toLowerCase(Locale.ROOT);
            if (lower.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            } else if (lower.startsWith("multipart/")) {
                parseMultipart(type, body, parts);
            }
        }

        String answer;
        synchronized (MuseServer.class) {
            answer = api(method + " " + route, params, parts);
        }
        if (answer == null) {
            notFound(ex, method);
        } else {
            send(ex, method, 200, "application/json; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void serveStored(HttpExchange ex, String method, String rest) throws IOException {
        byte[] bytes = null;
        String name = null;
        synchronized (MuseServer.class) {
            if (rest.startsWith("addressbook/")) {
                String n = rest.substring("addressbook/".length());
                if (n.startsWith("CTM_Contacts_") && n.endsWith(".vcf")) {
                    Account a = account(n.substring("CTM_Contacts_".length(), n.length() - ".vcf".length()));
                    if (a != null && a.addressbook != null) {
                        bytes = a.addressbook;
                        name = n;
                    }
                }
            } else {
                int slash = rest.indexOf('/');
                Integer id = slash < 0 ? null : toInt(rest.substring(0, slash));
                for (Account a : accounts()) {
                    StoredFile f = fileOf(a, id);
                    if (f != null && f.fileName.equals(rest.substring(slash + 1))) {
                        bytes = f.bytes;
                        name = f.fileName;
                    }
                }
            }
        }
        if (bytes == null) {
            notFound(ex, method);
        } else {
            send(ex, method, 200, contentType(name), bytes);
        }
    }

    private static void send(HttpExchange ex, String method, int code, String type, byte[] bytes)
            throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (method.equals("HEAD")) {
            // with -1 the server leaves Content-Length out, so it is set here
            ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static void notFound(HttpExchange ex, String method) throws IOException {
        send(ex, method, 404, "text/plain; charset=UTF-8", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "gif":
                return "image/gif";
            case "txt":
                return "text/plain";
            case "vcf":
                return "text/x-vcard";
            case "pdf":
                return "application/pdf";
            case "mp4":
                return "video/mp4";
            case "mp3":
                return "audio/mpeg";
            case "3gp":
                return "video/3gpp";
            default:
                return "application/octet-stream";
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                into.put(key, value);
            }
        }
    }

    // The body is read as ISO-8859-1 (one char per byte) and split on the boundary.
    private static void parseMultipart(String type, byte[] body, Map<String, Part> into) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!b.find()) {
            return;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String[] pieces = text.split(Pattern.quote("--" + b.group(1)), -1);
        for (int i = 1; i < pieces.length; i++) {
            String piece = pieces[i];
            if (piece.startsWith("--")) {
                break; // closing boundary
            }
            if (piece.startsWith("\r\n")) {
                piece = piece.substring(2);
            }
            int end = piece.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String headers = new String(piece.substring(0, end).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            String content = piece.substring(end + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            Matcher name = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            Matcher file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
            Part p = new Part();
            p.name = name.group(1);
            p.fileName = file.find() ? file.group(1) : null;
            p.bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            into.put(p.name, p);
        }
    }

    // ---- the API; called under the class lock; null means 404 ----

    private static String api(String call, Map<String, String> p, Map<String, Part> parts) {
        if (call.equals("POST /login")) {
            Account a = account(p.get("email"));
            if (a == null || !a.password.equals(p.get("password"))) {
                return fail("Wrong e-mail or password");
            }
            return ok(newToken(a.email));
        }
        if (!CALLS.contains(call)) {
            return null;
        }
        String email = p.get("key") == null ? null : tokens.get(p.get("key"));
        Account a = account(email);
        if (a == null) {
            return fail("Invalid key");
        }
        switch (call) {
            case "GET /folder/list":
                return folderList(a);
            case "POST /folder/create":
                return folderCreate(a, p);
            case "POST /folder/rename.php":
                return folderRename(a, p);
            case "POST /folder/share.php":
                return share(a, p, "folder");
            case "POST /folder/delete.php":
                return folderDelete(a, p);
            case "GET /files":
                return files(a, p);
            case "GET /file":
                return fileView(a, p);
            case "POST /file":
                return fileUpdate(a, p);
            case "POST /file/rename/index.php":
                return fileRename(a, p);
            case "POST /file/share/index.php":
                return share(a, p, "file");
            case "POST /file/move/index.php":
                return fileMove(a, p);
            case "POST /jordan_testing_upload":
                return upload(a, p, parts.get("userfile"));
            case "POST /addressbook":
                return addressbook(a, parts.get("userfile"));
            case "GET /user/info/index.php":
                return userInfo(a, p);
            default:
                return null;
        }
    }

    private static String folderList(Account a) {
        List<Object> list = new ArrayList<>();
        for (Folder f : a.folders) {
            list.add(obj("fid", f.id, "folio", f.name));
        }
        return ok(list);
    }

    private static String folderCreate(Account a, Map<String, String> p) {
        String name = p.get("folder");
        if (name == null || name.trim().isEmpty()) {
            return fail("Folder name is empty");
        }
        Folder f = createFolder(a.email, name);
        return ok(obj("fid", f.id, "folio", f.name));
    }

    private static String folderRename(Account a, Map<String, String> p) {
        Folder f = folderOf(a, toInt(p.get("ref")));
        if (f == null) {
            return fail("Unknown folder");
        }
        String name = p.get("name");
        if (name == null || name.trim().isEmpty()) {
            return fail("Folder name is empty");
        }
        f.name = name.trim();
        return ok("Folder renamed");
    }

    private static String folderDelete(Account a, Map<String, String> p) {
        Folder f = folderOf(a, toInt(p.get("ref")));
        if (f == null) {
            return fail("Unknown folder");
        }
        a.files.removeIf(file -> file.folder == f.id);
        a.folders.remove(f);
        return ok("Folder deleted");
    }

    private static String share(Account a, Map<String, String> p, String kind) {
        Integer ref = toInt(p.get("ref"));
        boolean known = kind.equals("file") ? fileOf(a, ref) != null : folderOf(a, ref) != null;
        if (!known) {
            return fail(kind.equals("file") ? "File not found" : "Unknown folder");
        }
        String emails = p.get("emails");
        if (emails == null || emails.trim().isEmpty()) {
            return fail("No e-mail address");
        }
        Share s = new Share();
        s.kind = kind;
        s.ref = ref;
        s.owner = a.email;
        s.emails = emails.trim();
        s.message = p.get("message") == null ? "" : p.get("message");
        Integer expired = toInt(p.get("expired"));
        s.expired = expired == null ? 0 : expired;
        shares.add(s);
        return ok(kind.equals("file") ? "File shared" : "Folder shared");
    }

    private static String files(Account a, Map<String, String> p) {
        String folderParam = p.get("folder");
        Integer folder = -1; // all files
        if (folderParam != null && !folderParam.isEmpty()) {
            folder = toInt(folderParam);
            if (folder == null || (folder > 0 && folderOf(a, folder) == null)) {
                return fail("Unknown folder");
            }
        }
        List<StoredFile> chosen = new ArrayList<>();
        for (StoredFile f : a.files) {
            if (folder < 0 || f.folder == folder) {
                chosen.add(f);
            }
        }
        chosen.sort((x, y) -> x.date.equals(y.date) ? Integer.compare(y.id, x.id) : y.date.compareTo(x.date));
        List<Object> list = new ArrayList<>();
        for (StoredFile f : chosen) {
            String url = src(f);
            list.add(obj(
                    "id", f.id,
                    "title", f.title,
                    "folder", f.folder,
                    "modified", new SimpleDateFormat("dd/MM/yy").format(f.date), // two-digit years, as MainActivity's sort reads them
                    "size", String.valueOf(f.bytes.length),
                    "owner", a.fullname,
                    "isOwner", true,
                    "image", url,
                    "pre", url,
                    "src", url,
                    "privacy", privacyWord(f),
                    "tags", f.tags,
                    "viewed", f.viewed,
                    "uploaded", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(f.date),
                    "favourite", 0));
        }
        return ok(list);
    }

    private static String fileView(Account a, Map<String, String> p) {
        StoredFile f = fileOf(a, toInt(p.get("ref")));
        if (f == null) {
            return fail("File not found");
        }
        f.viewed++;
        String url = src(f);
        return ok(obj(
                "image", url,
                "src", url,
                "tags", f.tags,
                "viewed", f.viewed,
                "privacy", privacyWord(f),
                "uploaded", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(f.date),
                "favourite", 0));
    }

    private static String fileUpdate(Account a, Map<String, String> p) {
        StoredFile f = fileOf(a, toInt(p.get("ref")));
        if (f == null) {
            return fail("File not found");
        }
        String type = p.get("type");
        if ("delete".equals(type)) {
            a.files.remove(f);
            return ok("File deleted");
        }
        if (!"update".equals(type)) {
            return fail("Unknown type");
        }
        if (!"access".equals(p.get("field"))) {
            return fail("Unknown field");
        }
        String value = p.get("value");
        if (!"0".equals(value) && !"1".equals(value)) {
            return fail("Unknown value");
        }
        f.privacy = Integer.parseInt(value);
        return ok("File updated");
    }

    private static String fileRename(Account a, Map<String, String> p) {
        StoredFile f = fileOf(a, toInt(p.get("ref")));
        if (f == null) {
            return fail("File not found");
        }
        String name = p.get("filename");
        if (name == null || name.trim().isEmpty()) {
            return fail("File name is empty");
        }
        f.title = name.trim();
        return ok("File renamed");
    }

    private static String fileMove(Account a, Map<String, String> p) {
        StoredFile f = fileOf(a, toInt(p.get("file_ids")));
        if (f == null) {
            return fail("File not found");
        }
        Integer folder = toInt(p.get("folder_id"));
        if (folder == null || (folder > 0 && folderOf(a, folder) == null)) {
            return fail("Unknown folder");
        }
        f.folder = folder > 0 ? folder : 0;
        return ok("File moved");
    }

    private static String upload(Account a, Map<String, String> p, Part part) {
        if (part == null) {
            return fail("No file sent");
        }
        if (usedBytes(a) + part.bytes.length > a.quota * MB) {
            return fail("Quota exceeded");
        }
        Integer folio = toInt(p.get("folio"));
        String privacy = p.get("privacy");
        StoredFile f = store(a.email, folio == null ? 0 : folio, p.get("title"), p.get("tag"),
                p.get("description"), "1".equals(privacy) ? 1 : 0, part.fileName, part.bytes);
        return ok(src(f));
    }

    private static String addressbook(Account a, Part part) {
        if (part == null) {
            return fail("No file sent");
        }
        a.addressbook = part.bytes;
        return ok("Backup stored");
    }

    private static String userInfo(Account a, Map<String, String> p) {
        String email = p.get("email");
        if (email == null || !a.email.equalsIgnoreCase(email.trim())) {
            return fail("Invalid key");
        }
        long usage = (usedBytes(a) + MB - 1) / MB;
        return ok(obj("fullname", a.fullname, "quota", a.quota, "usage", (int) usage));
    }

    private static String privacyWord(StoredFile f) {
        return f.privacy == 1 ? "Private" : "Public";
    }

    private static Integer toInt(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- a tiny JSON writer ----

    private static String ok(Object response) {
        return json(obj("status", true, "response", response));
    }

    private static String fail(String message) {
        return json(obj("status", false, "response", message));
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object o : (List<?>) v) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(sb, o);
            }
            sb.append(']');
        } else {
            String s = v.toString();
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c == '\n') {
                    sb.append("\\n");
                } else if (c == '\r') {
                    sb.append("\\r");
                } else if (c == '\t') {
                    sb.append("\\t");
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
