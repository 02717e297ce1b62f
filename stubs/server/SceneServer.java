// Stand-in for the scene-ring SOAP service: the real service can't be had, so this small JDK-only
// server keeps real state in memory and answers the app's SOAP 1.1 calls as SERVICE.md
// (the contract) describes. Run it as `java stubs/server/SceneServer.java <port>` from the repository
// root (port 0 picks a free port); its first stdout line is `LISTENING <port>`. Every verification
// code it "sends" is printed as `SMS <number> <code>` and can be fetched with GET /sms/<number>.
// The data files (tones.txt, mobileupdate.txt) are read from the directory named by the system
// property rbt.data, else from stubs/server/ under the current directory.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SceneServer {

    // Return codes. The six-digit ones the app branches on come from SERVICE.md; the others are
    // this stand-in's own choice for failures the contract names without a code.
    static final String OK = "000000";
    static final String BAD_NUMBER = "100001";      // number not 11 digits
    static final String ALREADY_BOUGHT = "100002";
    static final String BAD_CODE = "100003";        // verification code wrong
    static final String UNKNOWN_TONE = "100004";
    static final String EMPTY_SUGGESTION = "100005";
    static final String BAD_PARAM = "100006";       // setType / opType out of range
    static final String ALREADY_SUBSCRIBED = "301000";
    static final String NOT_SUBSCRIBER = "301001";
    static final String NOT_SCENE_USER = "400001";
    static final String ALREADY_OPEN = "400016";
    static final String NO_PACKAGE = "400067";
    static final String TONE_NOT_BOUGHT = "400068";
    static final String UNKNOWN_SET = "400069";

    static final String PACKAGE_ID = "000000";
    static final long DAY_MS = 24L * 60 * 60 * 1000;
    static final long TRIAL_MS = 7 * DAY_MS;
    static final DateTimeFormatter VALID_DATE = DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm");
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /** One catalogue entry; the six fields in record order. */
    static final class Tone {
        final String id, type, name, price, validDate, preview;

        Tone(String[] f) {
            id = f[0]; type = f[1]; name = f[2]; price = f[3]; validDate = f[4]; preview = f[5];
        }
    }

    /** One set made by setSceneTone (310). */
    static final class SceneSet {
        String setNo, toneId, setType, week = "", startTime = "", endTime = "", status = "";
        long setAt;      // when it was set (validDate of a now-setting)
        int validMMs;    // minutes a now-setting lasts, 0 = until changed
        LocalDateTime endedWindow;   // a schedule's window that back-to-standard ended (when it opened)
    }

    /** Everything known about one number. */
    static final class Account {
        boolean subscriber;          // ring-back-tone subscriber (316)
        int sceneUserType;           // 0 none, 1 registered, 2 trial (307)
        long trialStart;
        boolean scenePackage;        // bought 000000 (322)
        final Set<String> bought = new LinkedHashSet<>();
        final List<SceneSet> sets = new ArrayList<>();
    }

    /** A reply under <opResponse><return>. */
    static final class Reply {
        final String code, description;
        final List<String[]> values = new ArrayList<>();
        final List<Object[]> records = new ArrayList<>(); // {elementName, List<String[]>}

        Reply(String code, String description) {
            this.code = code;
            this.description = description;
        }

        Reply value(String name, String v) {
            values.add(new String[] {name, v});
            return this;
        }

        Reply record(String element, List<String[]> fields) {
            records.add(new Object[] {element, fields});
            return this;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Path dataDir;
    private final Map<String, Tone> catalogue = new LinkedHashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> pendingCodes = new HashMap<>(); // usable codes
    private final Map<String, String> lastCodes = new HashMap<>();    // for GET /sms/<number>
    private final List<String[]> feedback = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final PrintStream out = System.out;
    private int nextSetNo = 1;

    private SceneServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        loadCatalogue();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "scene-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 (port 0: a free port) and prints `LISTENING <port>`. */
    public static SceneServer start(int port) throws IOException {
        String prop = System.getProperty("rbt.data");
        Path dir = prop != null && !prop.isEmpty() ? Paths.get(prop) : Paths.get("stubs", "server");
        SceneServer s = new SceneServer(port, dir);
        s.http.start();
        synchronized (s.out) {
            s.out.println("LISTENING " + s.port());
            s.out.flush();
        }
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The latest code sent to number, or null (same as GET /sms/<number>). */
    public synchronized String latestCode(String number) {
        return lastCodes.get(number);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 0;
        start(port);
    }

    // ---------------------------------------------------------------- data files

    private void loadCatalogue() throws IOException {
        Path f = dataDir.resolve("tones.txt");
        if (!Files.isRegularFile(f)) {
            throw new IOException("no catalogue at " + f.toAbsolutePath()
                    + ": run from the repository root or set -Drbt.data=<dir>");
        }
        for (String line : Files.readAllLines(f, StandardCharsets.UTF_8)) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\|", -1);
            if (parts.length != 6) {
                throw new IOException(f + ": need 6 fields separated by |: " + line);
            }
            for (int i = 0; i < parts.length; i++) {
                parts[i] = parts[i].strip();
            }
            catalogue.put(parts[0], new Tone(parts));
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if ("GET".equals(method) && path.startsWith("/sms/")) {
                String code = latestCode(path.substring(5));
                if (code == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "没有验证码");
                } else {
                    send(ex, 200, "text/plain; charset=utf-8", code);
                }
            } else if ("GET".equals(method) && path.endsWith("/mobileupdate.txt")) {
                byte[] data = Files.readAllBytes(dataDir.resolve("mobileupdate.txt"));
                send(ex, 200, "text/plain; charset=utf-8", data);
            } else if ("POST".equals(method)) {
                soap(ex, body);
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "未找到");
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/xml; charset=utf-8", fault("服务器内部错误"));
            } catch (IOException | RuntimeException ignored) {
                // headers already sent
            }
        } finally {
            ex.close();
        }
    }

    private void soap(HttpExchange ex, byte[] body) throws IOException {
        Element op;
        try {
            op = bodyElement(body);
        } catch (Exception e) {
            send(ex, 500, "text/xml; charset=utf-8", fault("请求格式错误: " + e.getMessage()));
            return;
        }
        if (op == null) {
            send(ex, 500, "text/xml; charset=utf-8", fault("请求中没有操作"));
            return;
        }
        String name = op.getLocalName();
        Map<String, String> fields = new LinkedHashMap<>();
        collect(op, fields);
        Reply reply = dispatch(name, fields);
        if (reply == null) {
            send(ex, 500, "text/xml; charset=utf-8", fault("未知操作: " + name));
            return;
        }
        System.err.println("SOAP " + name + " " + fields + " -> " + reply.code);
        send(ex, 200, "text/xml; charset=utf-8", envelope(name, reply));
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    // ---------------------------------------------------------------- XML

    /** The first element inside the envelope's Body. */
    private static Element bodyElement(byte[] xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        f.setExpandEntityReferences(false);
        DocumentBuilder b = f.newDocumentBuilder();
        b.setErrorHandler(null);
        InputStream in = new ByteArrayInputStream(xml);
        Document doc = b.parse(in);
        Element body = child(doc.getDocumentElement(), "Body");
        return body == null ? null : child(body, null);
    }

    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(local(n)))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String local(Node n) {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }

    /** Leaf elements under e by local name (first wins); inaccessInfo is skipped, nil is "". */
    private static void collect(Element e, Map<String, String> fields) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            Element c = (Element) n;
            String name = local(c);
            if ("inaccessInfo".equals(name)) {
                continue;
            }
            if (child(c, null) != null) {
                collect(c, fields);
            } else {
                boolean nil = "true".equals(c.getAttributeNS(XSI, "nil"))
                        || "true".equals(c.getAttributeNS(XSI, "null"))
                        || "true".equals(c.getAttributeNS("http://www.w3.org/1999/XMLSchema-instance", "null"));
                fields.putIfAbsent(name, nil ? "" : c.getTextContent());
            }
        }
    }

    private static String envelope(String op, Reply r) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
          .append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"")
          .append(" xmlns:xsi=\"").append(XSI).append("\"")
          .append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>")
          .append('<').append(op).append("Response><return>");
        leaf(sb, "returnCode", r.code);
        leaf(sb, "description", r.description);
        for (String[] v : r.values) {
            leaf(sb, v[0], v[1]);
        }
        for (Object[] rec : r.records) {
            sb.append('<').append(rec[0]).append('>');
            @SuppressWarnings("unchecked")
            List<String[]> fs = (List<String[]>) rec[1];
            for (String[] f : fs) {
                leaf(sb, f[0], f[1]);
            }
            sb.append("</").append(rec[0]).append('>');
        }
        sb.append("</return></").append(op).append("Response></soap:Body></soap:Envelope>");
        return sb.toString();
    }

    /**
     * One text element. An empty one is typed xsd:string so that a real ksoap2 client reads it as
     * "" rather than as an empty object.
     */
    private static void leaf(StringBuilder sb, String name, String value) {
        String v = value == null ? "" : value;
        if (v.isEmpty()) {
            sb.append('<').append(name).append(" xsi:type=\"xsd:string\"></").append(name).append('>');
        } else {
            sb.append('<').append(name).append('>').append(escape(v)).append("</").append(name).append('>');
        }
    }

    static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default:
                    if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    private static String fault(String text) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(text)
                + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
    }

    // ---------------------------------------------------------------- operations

    /** Field by local name; falls back to a case-insensitive match; missing is "". */
    private static String f(Map<String, String> fields, String name) {
        String v = fields.get(name);
        if (v == null) {
            for (Map.Entry<String, String> e : fields.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) {
                    v = e.getValue();
                    break;
                }
            }
        }
        return v == null ? "" : v.strip();
    }

    private synchronized Reply dispatch(String op, Map<String, String> in) {
        String number = f(in, "callNumber");
        switch (op) {
            case "sendLoginSms":                                   // 407
            case "sendRandom":                                     // 309
                return sendCode(f(in, "usernumber"));
            case "userBinding":                                    // 405
                if (!useCode(number, f(in, "random_Key"))) {
                    return new Reply(BAD_CODE, "验证码错误");
                }
                account(number);
                return ok("绑定成功");
            case "crbtUserValidate": {                             // 315
                Account a = accounts.get(number);
                return a != null && a.subscriber ? ok("已开通彩铃")
                        : new Reply(NOT_SUBSCRIBER, "您还不是彩铃用户");
            }
            case "crbtSubscribe": {                                // 316
                if (!useCode(number, f(in, "random_Key"))) {
                    return new Reply(BAD_CODE, "验证码错误");
                }
                Account a = account(number);
                if (a.subscriber) {
                    return new Reply(ALREADY_SUBSCRIBED, "您已开通彩铃");
                }
                a.subscriber = true;
                return ok("彩铃开通成功");
            }
            case "sceneUserValidate": {                            // 304
                Account a = sceneUser(number);
                if (a == null) {
                    return new Reply(NOT_SCENE_USER, "您还不是场景铃声用户");
                }
                return ok("成功").value("userType", String.valueOf(a.sceneUserType))
                        .value("status", a.sceneUserType == 1 ? "1" : String.valueOf(trialDaysLeft(a)));
            }
            case "sceneUserOpen":                                  // 307
                return sceneUserOpen(number, f(in, "usertype"), f(in, "random_Key"));
            case "sceneUserClose": {                               // 308
                Account a = sceneUser(number);
                if (a == null) {
                    return new Reply(NOT_SCENE_USER, "您还不是场景铃声用户");
                }
                a.sceneUserType = 0;
                return ok("场景铃声已关闭");
            }
            case "qrySceneTone": {                                 // 302
                List<Tone> list = new ArrayList<>();
                String type = f(in, "sceneType");
                for (Tone t : catalogue.values()) {
                    if (type.isEmpty() || t.type.equals(type)) {
                        list.add(t);
                    }
                }
                return tones(list);
            }
            case "qryUserSceneTone": {                             // 300
                List<Tone> list = new ArrayList<>();
                Account a = accounts.get(number);
                if (a != null) {
                    for (String id : a.bought) {
                        list.add(catalogue.get(id));
                    }
                }
                return tones(list);
            }
            case "buySceneTone":                                   // 322
                return buy(number, f(in, "sceneToneID"), f(in, "random_Key"));
            case "setSceneTone":                                   // 310
                return setSceneTone(number, in);
            case "qrySceneToneSet":                                // 311
                return qrySets(number);
            case "modSceneToneSet":                                // 312
                return modSet(number, in);
            case "suggestionFeedback": {                           // 406
                String text = in.getOrDefault("suggestion", "");
                if (text.isBlank()) {
                    return new Reply(EMPTY_SUGGESTION, "建议内容不能为空");
                }
                feedback.add(new String[] {f(in, "contact"), text, number});
                return ok("感谢您的建议");
            }
            case "qryXingUserBasicInfo":                           // 303
            case "editXingUserBasicInfo":                          // 301
                return accounts.containsKey(number) ? ok("成功")
                        : new Reply(NOT_SCENE_USER, "号码不存在");
            default:
                return null;
        }
    }

    private static Reply ok(String description) {
        return new Reply(OK, description);
    }

    private Account account(String number) {
        return accounts.computeIfAbsent(number, k -> new Account());
    }

    private Account sceneUser(String number) {
        Account a = accounts.get(number);
        return a != null && a.sceneUserType != 0 ? a : null;
    }

    private static long trialDaysLeft(Account a) {
        long left = a.trialStart + TRIAL_MS - System.currentTimeMillis();
        return left <= 0 ? 0 : (left + DAY_MS - 1) / DAY_MS;
    }

    private Reply sendCode(String number) {
        if (!number.matches("\\d{11}")) {
            return new Reply(BAD_NUMBER, "手机号码格式错误");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        pendingCodes.put(number, code);
        lastCodes.put(number, code);
        synchronized (out) {
            out.println("SMS " + number + " " + code);
            out.flush();
        }
        return ok("验证码已发送");
    }

    /** True when key is the number's pending code; a right code is used up. */
    private boolean useCode(String number, String key) {
        String code = pendingCodes.get(number);
        if (code != null && !key.isEmpty() && code.equals(key)) {
            pendingCodes.remove(number);
            return true;
        }
        return false;
    }

    private Reply sceneUserOpen(String number, String usertype, String key) {
        Account a = accounts.get(number);
        if (a == null || !a.subscriber) {
            return new Reply(NOT_SUBSCRIBER, "您还不是彩铃用户");
        }
        if (!"1".equals(usertype) && !"2".equals(usertype)) {
            return new Reply(BAD_PARAM, "用户类型错误");
        }
        if ("1".equals(usertype) && !useCode(number, key)) {
            return new Reply(BAD_CODE, "验证码错误");
        }
        // a trial user may register; anything else that is open already stays as it is
        if (a.sceneUserType == 1 || (a.sceneUserType == 2 && "2".equals(usertype))) {
            return new Reply(ALREADY_OPEN, "您已开通场景铃声");
        }
        a.sceneUserType = Integer.parseInt(usertype);
        a.trialStart = System.currentTimeMillis();
        return ok(a.sceneUserType == 1 ? "场景铃声开通成功" : "场景铃声试用开通成功");
    }

    private Reply tones(List<Tone> list) {
        Reply r = ok("成功").value("recordSum", String.valueOf(list.size()));
        for (Tone t : list) {
            List<String[]> fs = new ArrayList<>();
            fs.add(new String[] {"sceneToneID", t.id});
            fs.add(new String[] {"sceneType", t.type});
            fs.add(new String[] {"sceneToneName", t.name});
            fs.add(new String[] {"scenePrice", t.price});
            fs.add(new String[] {"sceneToneValidDate", t.validDate});
            fs.add(new String[] {"sceneTonePreListenAd", t.preview});
            r.record("sceneToneInfo", fs);
        }
        return r;
    }

    private Reply buy(String number, String toneId, String key) {
        if (!useCode(number, key)) {
            return new Reply(BAD_CODE, "验证码错误");
        }
        if (!PACKAGE_ID.equals(toneId) && !catalogue.containsKey(toneId)) {
            return new Reply(UNKNOWN_TONE, "铃声不存在");
        }
        Account a = account(number);
        if (PACKAGE_ID.equals(toneId)) {
            if (a.scenePackage) {
                return new Reply(ALREADY_BOUGHT, "您已订购场景铃声套餐");
            }
            a.scenePackage = true;
            return ok("场景铃声套餐订购成功");
        }
        if (!a.bought.add(toneId)) {
            return new Reply(ALREADY_BOUGHT, "您已购买该铃声");
        }
        return ok("铃声购买成功");
    }

    private Reply setSceneTone(String number, Map<String, String> in) {
        Account a = sceneUser(number);
        if (a == null) {
            return new Reply(NOT_SCENE_USER, "您还不是场景铃声用户");
        }
        String setType = f(in, "setType");
        String toneId = f(in, "sceneToneID");
        if (!setType.matches("[123]")) {
            return new Reply(BAD_PARAM, "设置类型错误");
        }
        if ("1".equals(setType) && PACKAGE_ID.equals(toneId)) {   // back to standard
            String ended = "";
            LocalDateTime now = LocalDateTime.now();
            for (SceneSet s : new ArrayList<>(a.sets)) {
                if ("1".equals(s.setType)) {
                    ended = s.setNo;
                    a.sets.remove(s);
                } else {              // a schedule stays, out of force until its present window closes
                    s.endedWindow = opened(s, now);
                }
            }
            return ok("已恢复标准铃声").value("setNo", ended);
        }
        if (!a.scenePackage) {
            return new Reply(NO_PACKAGE, "您还没有订购场景铃声套餐");
        }
        if (!a.bought.contains(toneId)) {
            return new Reply(TONE_NOT_BOUGHT, "您还没有购买该铃声");
        }
        SceneSet s = new SceneSet();
        s.setNo = String.valueOf(nextSetNo++);
        s.toneId = toneId;
        s.setType = setType;
        s.setAt = System.currentTimeMillis();
        if ("1".equals(setType)) {
            a.sets.removeIf(old -> "1".equals(old.setType));
            s.validMMs = parseInt(f(in, "validMMs"));
        } else {
            s.week = f(in, "week");
            s.startTime = f(in, "startTime");
            s.endTime = f(in, "endTime");
            s.status = f(in, "status");
        }
        a.sets.add(s);
        return ok("设置成功").value("setNo", s.setNo);
    }

    private Reply qrySets(String number) {
        Account a = accounts.get(number);
        List<SceneSet> sets = a == null ? List.of() : a.sets;
        LocalDateTime now = LocalDateTime.now();
        String current = "";
        for (SceneSet s : sets) {                       // a live now-setting first
            if ("1".equals(s.setType) && (s.validMMs <= 0
                    || System.currentTimeMillis() < s.setAt + s.validMMs * 60_000L)) {
                current = s.setNo;
            }
        }
        if (current.isEmpty()) {                        // else an enabled schedule holding now
            for (SceneSet s : sets) {
                if (!"1".equals(s.setType) && "1".equals(s.status) && holds(s, now)
                        && !opened(s, now).equals(s.endedWindow)) {
                    current = s.setNo;
                    break;
                }
            }
        }
        Reply r = ok("成功").value("currentSetNo", current);
        for (SceneSet s : sets) {
            Tone t = catalogue.get(s.toneId);
            List<String[]> fs = new ArrayList<>();
            fs.add(new String[] {"setNo", s.setNo});
            fs.add(new String[] {"sceneToneID", s.toneId});
            fs.add(new String[] {"sceneType", t == null ? "" : t.type});
            fs.add(new String[] {"setType", s.setType});
            fs.add(new String[] {"sceneToneName", t == null ? "" : t.name});
            if ("1".equals(s.setType)) {
                LocalDateTime at = LocalDateTime.ofInstant(Instant.ofEpochMilli(s.setAt),
                        ZoneId.systemDefault());
                fs.add(new String[] {"validDate", at.format(VALID_DATE)});
                fs.add(new String[] {"validMMs", String.valueOf(s.validMMs)});
            } else {
                fs.add(new String[] {"startTime", s.startTime});
                fs.add(new String[] {"endTime", s.endTime});
                fs.add(new String[] {"week", s.week});
                fs.add(new String[] {"status", s.status});
            }
            r.record("sceneSetInfo", fs);
        }
        return r;
    }

    /** Today's week char (Monday first) is '1' and now is within [startTime, endTime). */
    private static boolean holds(SceneSet s, LocalDateTime now) {
        int day = now.getDayOfWeek().getValue() - 1;      // Monday = 0
        if (s.week.length() <= day || s.week.charAt(day) != '1') {
            return false;
        }
        LocalTime start = parseTime(s.startTime), end = parseTime(s.endTime);
        if (start == null || end == null) {
            return false;
        }
        LocalTime t = now.toLocalTime();
        if (start.isBefore(end)) {
            return !t.isBefore(start) && t.isBefore(end);
        }
        return start.isAfter(end) && (!t.isBefore(start) || t.isBefore(end)); // across midnight
    }

    /** When the window of s that holds now opened, or null if none holds now. */
    private static LocalDateTime opened(SceneSet s, LocalDateTime now) {
        if (!holds(s, now)) {
            return null;
        }
        LocalDateTime at = now.toLocalDate().atTime(parseTime(s.startTime));
        return at.isAfter(now) ? at.minusDays(1) : at;     // across midnight: opened yesterday
    }

    private static LocalTime parseTime(String hhmm) {
        String[] p = hhmm.split(":");
        try {
            return p.length == 2 ? LocalTime.of(Integer.parseInt(p[0].strip()),
                    Integer.parseInt(p[1].strip())) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Reply modSet(String number, Map<String, String> in) {
        Account a = accounts.get(number);
        String setNo = f(in, "setNo");
        SceneSet set = null;
        if (a != null) {
            for (SceneSet s : a.sets) {
                if (s.setNo.equals(setNo)) {
                    set = s;
                }
            }
        }
        if (set == null) {
            return new Reply(UNKNOWN_SET, "设置不存在");
        }
        String opType = f(in, "opType");
        if ("1".equals(opType)) {
            a.sets.remove(set);
            return ok("设置已删除");
        }
        if (!"2".equals(opType)) {
            return new Reply(BAD_PARAM, "操作类型错误");
        }
        // Fields sent empty (or not at all) keep their old value.
        set.setType = keep(f(in, "setType"), set.setType);
        set.toneId = keep(f(in, "sceneToneID"), set.toneId);
        set.week = keep(f(in, "week"), set.week);
        set.startTime = keep(f(in, "startTime"), set.startTime);
        set.endTime = keep(f(in, "endTime"), set.endTime);
        set.status = keep(f(in, "status"), set.status);
        return ok("设置已修改");
    }

    private static String keep(String sent, String old) {
        return sent.isEmpty() ? old : sent;
    }
}
