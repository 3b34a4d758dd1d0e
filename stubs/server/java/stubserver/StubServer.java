/*
 * The replacement for the app's remote server, which cannot be had. Written from the app's client
 * code (common/DataAccess, common/CustomFunction, common/AsyncHandleData, SplashFirst and the
 * screens): every answer is computed from the request and the data file stubs/server/data.xml. The
 * list actions filter, sort and page exactly as DataAccess.handlerByCacheData answers the same
 * action offline from the app's SQLite cache, so that online and offline agree. The shared tokens
 * (no_data_msg, server_exception_msg, no_pic, dataaccess_encoding, company_code) and the address
 * formats are read from the app's strings.xml. Plain Java 17, JDK only.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * All state is static. start loads strings.xml and data.xml once. After that, request threads only
 * read TABLES, IMAGES, DELETED and the rows, except for SERIALS and MESSAGES, which are written
 * under synchronized blocks, and lastRequest, which is volatile.
 */
public final class StubServer {
    private static final String DATA_FILE = "stubs/server/data.xml";
    private static final String STRINGS_FILE = "src/main/res/values/strings.xml";
    private static final int DEFAULT_PORT = 18765;
    /**
     * Used as since where the request carries none (ClientRegister) and for answers whose table
     * has no DELETE_KIND entry, where list does not read it.
     */
    private static final String NO_SINCE = "00000000000000";

    /** The columns each answer's rows carry: the cache's columns (CustomFunction.createTable) less ccontent and originalimg*. */
    private static final Map<String, String[]> COLS = new HashMap<>();
    /** The INTEGER columns of the cache, which SQLite compares as numbers. */
    private static final Set<String> INT_COLS = new HashSet<>();
    static {
        // Arguments are the table, its answer columns in output order, and its INTEGER columns.
        cols("sysmodule", "link title visittitle", "link");
        cols("membermodule", "link author title visittitle", "link author");
        cols("channellist", "link category title channelcount module description imgpath imgname", "link category channelcount");
        cols("indextradecate", "link category title channelcount imgpath imgname", "link category channelcount");
        cols("memberlist", "link category imgpath imgname companyname address companyindustry isnew ishot ishome", "link isnew ishot ishome");
        cols("memberdetail", "link companyname title companytelephone telephone companyaddress latitude longitude hyperlink", "link");
        cols("itemlist", "link author category type typetitle title price starttime pubdate visittitle address province city ishot imgpath imgname",
                "link author category type");
        cols("itemcontent", "link author companyname title imgpath imgname content", "link author");
        cols("adimages", "link imgpath imgname", "link");
        cols("adtext", "link title", "link");
        cols("buytype", "link title", "link");
        // No INTEGER columns: the empty string splits to one empty name, which cols skips.
        cols("addresslist", "title parent type", "");
        // answers that are no cache table
        cols("delete", "module channellist memberlist itemlist", "");
        cols("version", "version hyperlink", "");
        cols("register", "return message", "");
        cols("feedback", "return", "");
    }
    /** The tables whose rows carry custom attributes (those with a ccontent column in the cache). */
    private static final Set<String> ATTR_TABLES = Set.of("memberlist", "itemlist", "itemcontent");
    /** Which /delete/all field deletes the rows of which table (SplashFirst's delete handling). */
    private static final Map<String, String> DELETE_KIND = Map.of("sysmodule", "module", "membermodule", "module",
            "channellist", "channellist", "indextradecate", "channellist", "memberlist", "memberlist", "memberdetail", "memberlist",
            "itemlist", "itemlist", "itemcontent", "itemlist", "adimages", "itemlist", "adtext", "itemlist");

    /**
     * Records the column order that list writes for each item. Also stores the INTEGER columns as
     * table.column, which orderDesc reads to choose numeric ordering.
     */
    private static void cols(String table, String cols, String ints) {
        COLS.put(table, cols.split(" "));
        for (String c : ints.split(" ")) {
            if (!c.isEmpty()) INT_COLS.add(table + "." + c);
        }
    }

    /** One row: its fields, its custom attributes (name, title, value). */
    static final class Row {
        final Map<String, String> fields = new LinkedHashMap<>();
        /**
         * Each entry is {name, title, text}. list writes it as an element named name with a title
         * attribute, and web writes it as title：text.
         */
        final List<String[]> attrs = new ArrayList<>();

        String get(String k) { return fields.get(k); }
    }

    /**
     * PAGE always applies LIMIT; TOP applies it only when the form gave count or top; NONE never
     * does.
     */
    private enum Limit { PAGE, TOP, NONE }

    /** page, count and top of the form, read as DataAccess.handlerByCacheData reads them. */
    private static final class Paging {
        /**
         * Defaults used when the form lacks the fields. message also uses them for the
         * server-error answer.
         */
        int page = 1, size = 10;
        boolean given;

        Paging(Map<String, String> form) {
            if (form.containsKey("page")) page = Integer.parseInt(form.get("page").trim());
            // given records that the client asked for a size; a TOP limit only pages then.
            if (form.containsKey("count")) { size = Integer.parseInt(form.get("count").trim()); given = true; }
            // Read after count, so top wins when both are sent. A value that is not a number
            // throws NumberFormatException, which answer's caller turns into server_exception_msg.
            if (form.containsKey("top")) { size = Integer.parseInt(form.get("top").trim()); given = true; }
        }
    }

    private static HttpServer server;
    private static Map<String, String> strings;
    private static Charset charset;
    private static String noData, serverError, noPic, base, imagePrefix, memberWeb, newsWeb, productWeb;
    /**
     * Table name to rows. Filled only by loadData; requests read it afterwards.
     */
    private static final Map<String, List<Row>> TABLES = new HashMap<>();
    /**
     * The image names that image() will draw; any other name gets 404.
     */
    private static final Set<String> IMAGES = new HashSet<>();
    /** Images the data names but the server no longer has (answered 404). */
    private static final Set<String> LOST_IMAGES = new HashSet<>();
    /**
     * Member module visittitle to its display title, from the shopmodules element.
     */
    private static final Map<String, String> SHOP_TITLES = new HashMap<>();
    private static Row version, about;
    /**
     * Deleted entries with kind, link and date fields. Their date is compared as text with the
     * request's since.
     */
    private static final List<Row> DELETED = new ArrayList<>();
    /**
     * Registration key to {serial number, registration time}.
     */
    private static final Map<String, String[]> SERIALS = new HashMap<>();
    private static final List<Map<String, String>> MESSAGES = new ArrayList<>();
    private static Pattern api;
    private static volatile String lastRequest;

    private StubServer() {}

    /** Starts the server once per JVM on 127.0.0.1 (port of strings.xml's server_address, 18765); daemon threads. */
    public static synchronized void start() {
        // Later calls return at once. synchronized makes concurrent first callers wait for the
        // first start to finish.
        if (server != null) return;
        try {
            // Lets the AWT image code in image() run with no display.
            System.setProperty("java.awt.headless", "true");
            loadStrings(new File(STRINGS_FILE));
            loadData(new File(DATA_FILE));
            // server_address is a format with the company code as its %s. It is formatted with a
            // placeholder only to read the port; a URI with no port gives -1, so DEFAULT_PORT is
            // used.
            int port = URI.create(String.format(strings.get("server_address"), "x")).getPort();
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"),
                    port > 0 ? port : DEFAULT_PORT), 50);
            s.createContext("/", StubServer::handle);
            // Four worker threads, daemon so they do not keep the JVM running after the tests.
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            }));
            // the server's dispatcher thread inherits the daemon flag of the thread that starts it
            Thread starter = new Thread(s::start, "stubserver-start");
            starter.setDaemon(true);
            starter.start();
            // Waits for HttpServer.start to return, so the dispatcher is running when this method
            // returns.
            starter.join();
            // Set last, so server stays null if any step throws and a later call tries again.
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("stub server: cannot start: " + e, e);
        }
    }

    /** Starts the server and keeps running. */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stub server on " + server.getAddress() + base);
        // The latch is never counted down, so main blocks forever while the daemon threads serve.
        new CountDownLatch(1).await();
    }

    /** The feedback messages received so far (/itemedit/message), oldest first. */
    public static List<Map<String, String>> messages() {
        synchronized (MESSAGES) {
            // A copy made under the lock, so callers get a snapshot that later feedback does not
            // change.
            return List.copyOf(MESSAGES);
        }
    }

    /** The path of the latest API request (it carries the client's serial and position). */
    public static String lastRequest() {
        // Set only for paths that match the api pattern; ClientRegister, images and web pages
        // leave it unchanged.
        return lastRequest;
    }

    // ------------------------------------------------------------------ loading

    private static DocumentBuilder xmlParser() throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Any document with a DOCTYPE fails to parse. For a request body, that sends form() to its
        // field-by-field reading.
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        f.setExpandEntityReferences(false);
        DocumentBuilder b = f.newDocumentBuilder();
        b.setErrorHandler(new DefaultHandler()); // throws on fatal errors, prints nothing
        return b;
    }

    /**
     * Direct child elements only, in document order; a null tag takes every element.
     */
    private static List<Element> children(Node n, String tag) {
        List<Element> out = new ArrayList<>();
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element && (tag == null || tag.equals(((Element) c).getTagName()))) out.add((Element) c);
        }
        return out;
    }

    private static void loadStrings(File file) throws Exception {
        Map<String, String> m = new HashMap<>();
        for (Element e : children(xmlParser().parse(file).getDocumentElement(), "string")) {
            String v = e.getTextContent().trim();
            // Strips the surrounding quotes of an Android resource string. A single " character is
            // kept because the length must exceed 1.
            if (v.length() > 1 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
            // Undoes the \', \" and \n escapes of strings.xml; other backslash sequences stay as
            // written.
            m.put(e.getAttribute("name"), v.replace("\\'", "'").replace("\\\"", "\"").replace("\\n", "\n"));
        }
        strings = m;
        // The charset used to read request bodies and to encode answers and field values. An
        // unknown or missing name throws here, so start fails.
        charset = Charset.forName(m.get("dataaccess_encoding"));
        noData = m.get("no_data_msg");
        serverError = m.get("server_exception_msg");
        noPic = m.get("no_pic");
        String company = m.get("company_code");
        // base is the path of server_address with the company code filled in. For example, the
        // format path /%s/x with code C gives /C/x. Every route lies beneath it.
        base = URI.create(String.format(m.get("server_address"), company)).getPath();
        String img = m.get("image_server_address").replaceFirst("%s", company);
        // image_server_address has two %s. The first takes the company code, and the path before
        // the second becomes imagePrefix. For example, /%s/img/%s with code C gives /C/img/.
        imagePrefix = URI.create(img.substring(0, img.indexOf("%s"))).getPath();
        memberWeb = base + webPrefix("member_intro_weburl");
        newsWeb = base + webPrefix("news_details_weburl");
        productWeb = base + webPrefix("product_details_weburl");
        // The five segments after base are captured; only group 1 (since) is read. Group 6 is the
        // action with its leading slash, or null when the path ends at /xml. For example,
        // base/S/a/b/c/d/xml/itemlist/News gives since S and action /itemlist/News.
        api = Pattern.compile(Pattern.quote(base) + "/([^/]*)/([^/]*)/([^/]*)/([^/]*)/([^/]*)/xml(/.*)?");
    }

    private static String webPrefix(String name) {
        String f = strings.get(name);
        // The part of the URL format before %s; the link follows it in a request path. A format
        // without %s makes substring throw, so start fails.
        return f.substring(0, f.indexOf("%s"));
    }

    /** A row of the data file: its XML attributes are its fields, its attr children its custom attributes. */
    private static Row row(Element e) {
        Row r = new Row();
        NamedNodeMap a = e.getAttributes();
        for (int i = 0; i < a.getLength(); i++) r.fields.put(a.item(i).getNodeName(), a.item(i).getNodeValue());
        // Each attr child contributes {name, title, text}, in document order.
        for (Element c : children(e, "attr")) r.attrs.add(new String[] {c.getAttribute("name"), c.getAttribute("title"), c.getTextContent()});
        return r;
    }

    /** The HTML inside an element, less its attr children. */
    private static String inner(Element e) {
        StringBuilder b = new StringBuilder();
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (!(c instanceof Element && "attr".equals(((Element) c).getTagName()))) html(c, b);
        }
        return b.toString().trim();
    }

    /**
     * Writes a node back out as HTML. The DOM has already unescaped text and attribute values, so
     * they are escaped again. Only text, CDATA and element nodes are written; comments and
     * processing instructions are dropped.
     */
    private static void html(Node n, StringBuilder b) {
        if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
            b.append(esc(n.getNodeValue()));
        } else if (n instanceof Element) {
            Element e = (Element) n;
            b.append('<').append(e.getTagName());
            NamedNodeMap a = e.getAttributes();
            for (int i = 0; i < a.getLength(); i++) {
                b.append(' ').append(a.item(i).getNodeName()).append("=\"").append(esc(a.item(i).getNodeValue())).append('"');
            }
            b.append('>');
            for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) html(c, b);
            b.append("</").append(e.getTagName()).append('>');
        }
    }

    private static List<Row> table(String name) {
        return TABLES.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private static void loadData(File file) throws Exception {
        // The static collections are cleared so that loading starts from empty tables.
        TABLES.clear();
        IMAGES.clear();
        LOST_IMAGES.clear();
        SHOP_TITLES.clear();
        DELETED.clear();
        Element root = xmlParser().parse(file).getDocumentElement();
        // Top-level elements are dispatched by tag. An unknown tag throws, so a mistake in
        // data.xml stops start rather than leaving a table empty.
        for (Element e : children(root, null)) {
            switch (e.getTagName()) {
                case "version": version = row(e); break;
                // Names are separated by single spaces.
                case "lostimages": LOST_IMAGES.addAll(List.of(e.getAttribute("names").split(" "))); break;
                case "about": about = row(e); about.fields.put("content", inner(e)); break;
                case "sysmodule": case "buytype": case "adimages": case "adtext":
                    for (Element r : children(e, "row")) table(e.getTagName()).add(row(r));
                    break;
                case "shopmodules":
                    for (Element r : children(e, "row")) SHOP_TITLES.put(r.getAttribute("visittitle"), r.getAttribute("title"));
                    break;
                // Two passes, so every province row (type p) precedes every city row (type c) in
                // table order, and the answers list them in that order.
                case "addresslist":
                    for (Element p : children(e, "province")) {
                        Row r = new Row();
                        r.fields.put("title", p.getAttribute("title"));
                        r.fields.put("type", "p");
                        table("addresslist").add(r);
                    }
                    for (Element p : children(e, "province")) {
                        for (String city : p.getAttribute("cities").trim().split("\\s+")) {
                            Row c = new Row();
                            c.fields.put("title", city);
                            c.fields.put("parent", p.getAttribute("title"));
                            c.fields.put("type", "c");
                            table("addresslist").add(c);
                        }
                    }
                    break;
                // Top-level channels get category 0, the parent value that /channelList asks for
                // by default.
                case "channels": loadChannels(e, e.getAttribute("module"), "0"); break;
                case "members":
                    for (Element m : children(e, "member")) {
                        Row r = row(m);
                        r.fields.put("intro", inner(m));
                        table("memberlist").add(r);
                    }
                    break;
                case "items":
                    for (Element i : children(e, "item")) {
                        Row r = row(i);
                        r.fields.put("content", inner(i));
                        table("itemlist").add(r);
                    }
                    break;
                case "deleted":
                    for (Element r : children(e, "row")) DELETED.add(row(r));
                    break;
                default: throw new IllegalArgumentException("data.xml: unknown element " + e.getTagName());
            }
        }
        for (String t : COLS.keySet()) table(t); // every table exists before requests come (TABLES is not written after)
        // what is computed from the rows
        for (Row m : table("memberlist")) {
            // modules lists visittitles separated by whitespace. Each one becomes a membermodule
            // row that belongs to this member (author).
            String[] mods = m.get("modules") == null ? new String[0] : m.get("modules").trim().split("\\s+");
            for (int i = 0; i < mods.length; i++) {
                Row r = new Row();
                // Link is the member link times 10 plus the module's index. For example, member 12
                // with three modules gives 120, 121 and 122. A non-numeric member link throws, and
                // start fails.
                r.fields.put("link", String.valueOf(Long.parseLong(m.get("link")) * 10 + i));
                r.fields.put("author", m.get("link"));
                // Uses the shopmodules title when there is one, else the visittitle itself.
                r.fields.put("title", SHOP_TITLES.getOrDefault(mods[i], mods[i]));
                r.fields.put("visittitle", mods[i]);
                table("membermodule").add(r);
            }
        }
        for (Row i : table("itemlist")) {
            // Copies the buy type's title and the author's companyname into the item, matched
            // through eq, so "07" finds link 7.
            Row type = first(table("buytype"), r -> i.get("type") != null && eq(r.get("link"), i.get("type")));
            if (type != null) i.fields.put("typetitle", type.get("title"));
            Row author = first(table("memberlist"), r -> i.get("author") != null && eq(r.get("link"), i.get("author")));
            if (author != null) i.fields.put("companyname", author.get("companyname"));
            // Product and buy items are also the itemcontent rows. They are the same Row objects,
            // so they share every field.
            if ("Product".equals(i.get("visittitle")) || "buy".equals(i.get("visittitle"))) table("itemcontent").add(i);
        }
        for (String t : List.of("channellist", "memberlist", "itemlist", "adimages")) {
            for (Row r : table(t)) {
                if (r.get("imgname") != null) {
                    // imgname holds several names separated by #. Blanks and no_pic are not images
                    // to serve.
                    for (String n : r.get("imgname").split("#")) {
                        if (!n.trim().isEmpty() && !n.trim().equals(noPic)) IMAGES.add(n.trim());
                    }
                }
            }
        }
        // Lost images stay named in the data but image() answers them 404.
        IMAGES.removeAll(LOST_IMAGES);
    }

    /**
     * Walks the nested c elements depth-first, adding each channel before its children. category
     * is the parent's link, and channelcount counts only direct child channels.
     */
    private static void loadChannels(Element parentEl, String module, String parent) {
        for (Element c : children(parentEl, "c")) {
            Row r = row(c);
            r.fields.put("category", parent);
            r.fields.put("module", module);
            r.fields.put("channelcount", String.valueOf(children(c, "c").size()));
            table("channellist").add(r);
            loadChannels(c, module, r.get("link"));
        }
    }

    // ------------------------------------------------------------------ HTTP

    private static void handle(HttpExchange ex) {
        try {
            String path = decodePath(ex.getRequestURI().getRawPath());
            byte[] body;
            // The body is read in full before routing, whatever the route.
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            // Routing order: the image prefix, then the three web page prefixes, then the API.
            if (path.startsWith(imagePrefix)) {
                byte[] png = image(path.substring(imagePrefix.length()));
                send(ex, png == null ? 404 : 200, "image/png", png == null ? "no such image".getBytes(StandardCharsets.UTF_8) : png);
            } else if (path.startsWith(memberWeb) || path.startsWith(newsWeb) || path.startsWith(productWeb)) {
                String page = web(path);
                send(ex, page == null ? 404 : 200, "text/html; charset=UTF-8",
                        (page == null ? "<html><body>404</body></html>" : page).getBytes(StandardCharsets.UTF_8));
            } else {
                String action = null;
                String since = NO_SINCE;
                Matcher m = api.matcher(path);
                // ClientRegister is matched as an exact path and carries no since, so NO_SINCE
                // stays.
                if (path.equals(base + "/ClientRegister")) {
                    action = "/ClientRegister";
                } else if (m.matches()) {
                    lastRequest = path;
                    since = m.group(1);
                    // A path ending at /xml gives the action "", which answer rejects, so the
                    // client gets the server_exception_msg item.
                    action = m.group(6) == null ? "" : m.group(6);
                }
                if (action == null) {
                    send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String xml;
                try {
                    // Unknown actions, bad numbers and missing fields all end here. The client
                    // still gets status 200, with one systemMessage item holding
                    // server_exception_msg.
                    xml = answer(since, action, form(body));
                } catch (Exception e) {
                    System.err.println("stub server: " + action + ": " + e);
                    xml = message(serverError, new Paging(Map.of()));
                }
                // Encoded in the charset named in the Content-Type, which is the one strings.xml
                // gives.
                send(ex, 200, "text/xml; charset=" + charset.name(), xml.getBytes(charset));
            }
        } catch (Exception e) {
            System.err.println("stub server: " + e);
            try {
                // Status 500 for failures outside the answer itself, such as image drawing or page
                // building.
                send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                // the answer was already under way
            }
        } finally {
            // Closed on every path, so the exchange is released even after a failed send.
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        // For HEAD, -1 tells HttpExchange that no body follows; the computed body is dropped.
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) ex.getResponseBody().write(body);
    }

    /** The path, %XX-decoded as UTF-8 (raw UTF-8 bytes in the request line are taken too); '+' stays. */
    private static String decodePath(String raw) {
        // If every char fits in a byte, the raw path is taken as Latin-1 bytes, so raw UTF-8 bytes
        // that arrived as single chars come back unchanged. Otherwise the path is taken as UTF-8.
        // The %XX escapes are then decoded byte by byte, and all the bytes are read as UTF-8.
        byte[] b = raw.chars().allMatch(c -> c < 256) ? raw.getBytes(StandardCharsets.ISO_8859_1) : raw.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < b.length; i++) {
            // A % without two hex digits after it, including one among the last two bytes, is kept
            // literally. For example, a%2Fb gives a/b, while a%2 stays as it is.
            if (b[i] == '%' && i + 2 < b.length && hex(b[i + 1]) >= 0 && hex(b[i + 2]) >= 0) {
                out.write(hex(b[i + 1]) * 16 + hex(b[i + 2]));
                i += 2;
            } else {
                out.write(b[i]);
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static int hex(byte c) {
        // -1 for any byte that is not a hex digit, which is what the check above tests.
        return Character.digit((char) c, 16);
    }

    /**
     * One <name>value</name> field. The backreference requires the same closing tag, and the
     * non-greedy body stops at the first closing tag.
     */
    private static final Pattern FORM_FIELD = Pattern.compile("\\s*<([A-Za-z_][\\w.-]*)>(.*?)</\\1>\\s*", Pattern.DOTALL);
    private static final Pattern URL_ESCAPE = Pattern.compile("%[0-9A-Fa-f]{2}");

    /**
     * The &lt;form&gt; body. DataAccess.parseXMLStr escapes each value, so the body reads as XML; a body
     * that does not is read field by field. A value that carries %XX escapes is URL-decoded; any other
     * is taken as it is.
     */
    private static Map<String, String> form(byte[] body) {
        Map<String, String> form = new LinkedHashMap<>();
        String s = new String(body, charset).trim();
        // An empty body gives an empty form, so every field lookup returns null.
        if (s.isEmpty()) return form;
        try {
            // Each child of the root element becomes a field with its text content. A repeated tag
            // keeps its last value.
            for (Element e : children(xmlParser().parse(new InputSource(new StringReader(s))).getDocumentElement(), null)) {
                form.put(e.getTagName(), e.getTextContent());
            }
        } catch (Exception notXml) {
            // Drops any fields the XML pass put in before it failed.
            form.clear();
            Matcher root = FORM_FIELD.matcher(s);
            // When the whole body is one element, its inner text is scanned for fields; otherwise
            // the whole body is scanned.
            Matcher m = FORM_FIELD.matcher(root.matches() ? root.group(2) : s);
            while (m.find()) form.put(m.group(1), m.group(2));
        }
        for (Map.Entry<String, String> e : form.entrySet()) {
            // Only values containing a %XX escape are URL-decoded, and URLDecoder then also turns
            // + into a space. A value without any escape keeps its + signs.
            if (URL_ESCAPE.matcher(e.getValue()).find()) {
                try {
                    e.setValue(URLDecoder.decode(e.getValue(), charset));
                } catch (IllegalArgumentException notEncoded) {
                    // keep it as sent
                }
            }
        }
        return form;
    }

    // ------------------------------------------------------------------ answers

    /** One action, answered from the data; anything unknown throws (answered as server_exception_msg). */
    private static String answer(String since, String action, Map<String, String> form) {
        // The action begins with /, so t[0] is "" and t[1] is the head. split drops trailing empty
        // strings, so /itemlist/News/ splits like /itemlist/News. For example, /itemlist/News/5
        // gives t = ["", "itemlist", "News", "5"], length 4.
        String[] t = action.split("/"); // split as DataAccess.handlerByCacheData splits it
        String head = t.length > 1 ? t[1] : "";
        // Built here, inside answer's caller's try, so a bad page, count or top becomes the
        // server-error answer.
        Paging p = new Paging(form);
        switch (head) {
            case "ClientRegister":
                return register(form.get("key"), p);
            case "modulelist":
                // /modulelist returns all system modules unless count or top is given.
                if (t.length == 2) return list("sysmodule", table("sysmodule"), p, Limit.TOP, since);
                // /modulelist/x/{member}: t[2] is not read, and t[3] selects the member's modules.
                if (t.length == 4) return list("membermodule", where("membermodule", r -> eq(r.get("author"), t[3])), p, Limit.NONE, since);
                break;
            case "typelist":
                if (t.length == 3 && "buy".equals(t[2])) return list("buytype", table("buytype"), p, Limit.PAGE, since);
                break;
            case "addresslist":
                if (t.length == 3 && "exhibit".equals(t[2])) {
                    return list("addresslist", where("addresslist", r -> "p".equals(r.get("type"))), p, Limit.TOP, since);
                }
                if (t.length == 4 && "exhibit".equals(t[2])) {
                    // /addresslist/exhibit/{province}: the cities whose parent is that province.
                    return list("addresslist", where("addresslist", r -> "c".equals(r.get("type")) && t[3].equals(r.get("parent"))), p, Limit.TOP, since);
                }
                break;
            case "channelList":
                if (t.length == 3 && "product".equals(t[2])) {
                    // /channelList/product: the top-level Product channels, answered under the
                    // indextradecate columns.
                    return list("indextradecate", where("channellist", r -> "Product".equals(r.get("module")) && eq(r.get("category"), "0")),
                            p, Limit.TOP, since);
                }
                if (t.length >= 3 && Set.of("News", "Product", "buy").contains(t[2])) {
                    // /channelList/{module}/{parent} lists the child channels of parent; without a
                    // parent, the top level (category 0).
                    String parent = t.length == 4 ? t[3] : "0";
                    return list("channellist", where("channellist", r -> t[2].equals(r.get("module")) && eq(val("channellist", r, "category"), parent)),
                            p, Limit.PAGE, since);
                }
                break;
            case "itemlist":
                return itemlist(t, form, p, since);
            case "memberlist":
                return memberlist(t, form, p, since);
            case "memberdetail":
                // The detail columns are read from the member's own row.
                if (t.length == 3) return list("memberdetail", where("memberlist", r -> eq(r.get("link"), t[2])), p, Limit.NONE, since);
                break;
            case "itemcontent":
                // /itemcontent/{Product|buy}/x/{link}: t[3] is not read.
                if (t.length == 5 && ("Product".equals(t[2]) || "buy".equals(t[2]))) {
                    return list("itemcontent", where("itemcontent", r -> eq(r.get("link"), t[4])), p, Limit.NONE, since);
                }
                break;
            case "delete":
                if (t.length == 3 && "all".equals(t[2])) {
                    Row r = new Row();
                    for (String kind : COLS.get("delete")) {
                        // Every kind gets a field. It holds the links of the entries of that kind
                        // whose date sorts after since as text, joined with commas.
                        r.fields.put(kind, DELETED.stream().filter(d -> kind.equals(d.get("kind")) && d.get("date").compareTo(since) > 0)
                                .map(d -> d.get("link")).collect(Collectors.joining(",")));
                    }
                    // A kind with no entries gives an empty field, which val sends as no_data_msg.
                    return list("delete", List.of(r), p, Limit.NONE, NO_SINCE);
                }
                break;
            case "itemedit":
                if (t.length == 3 && "message".equals(t[2])) return feedback(form, p);
                break;
            case "version":
                if (t.length == 3 && "android".equals(t[2])) return list("version", List.of(version), p, Limit.NONE, NO_SINCE);
                break;
            default:
                break;
        }
        // Every case that matches no branch breaks out of the switch to here.
        throw new IllegalArgumentException("unknown action " + action);
    }

    /** /itemlist/...: the itemlist branches of DataAccess.handlerByCacheData, and the ads. */
    private static String itemlist(String[] t, Map<String, String> form, Paging p, String since) {
        String search = form.get("searchTitle");
        // /itemlist/ad/aliasimage and /itemlist/ad/aliastext serve the advert tables.
        if (t.length == 4 && "ad".equals(t[2])) {
            if ("aliasimage".equals(t[3])) return list("adimages", table("adimages"), p, Limit.TOP, since);
            if ("aliastext".equals(t[3])) return list("adtext", table("adtext"), p, Limit.TOP, since);
        }
        String visittitle = t.length > 2 ? t[2] : "";
        Predicate<Row> in = r -> visittitle.equals(r.get("visittitle"));
        // Without searchTitle, every row passes.
        Predicate<Row> titled = r -> search == null || like(val("itemlist", r, "title"), search);
        boolean newsOrProduct = "News".equals(visittitle) || "Product".equals(visittitle);
        if (t.length == 5) {
            // /itemlist/buy/{category}/s{type}: an empty category means any category. For example,
            // /itemlist/buy/7/s2 gives buy items of category 7 and type 2.
            if ("buy".equals(visittitle) && t[4].contains("s")) {
                return list("itemlist", where("itemlist", in.and(r -> "".equals(t[3]) || eq(val("itemlist", r, "category"), t[3]))
                        .and(ofType(t[4]))), p, Limit.PAGE, since);
            }
            if (newsOrProduct || "buy".equals(visittitle) || "exhibit".equals(visittitle)) {
                // Other five-part paths select by author t[4]; t[3] is not read.
                return list("itemlist", where("itemlist", in.and(r -> eq(val("itemlist", r, "author"), t[4]))), p, Limit.PAGE, since);
            }
        } else if (t.length == 4) {
            if (newsOrProduct) {
                return list("itemlist", where("itemlist", in.and(r -> eq(val("itemlist", r, "category"), t[3]))), p, Limit.PAGE, since);
            }
            if ("exhibit".equals(visittitle)) {
                String province = form.get("province"), city = form.get("city");
                // province and city are optional form filters. The rows are then ordered by the
                // column named in t[3].
                List<Row> rows = where("itemlist", in.and(titled)
                        .and(r -> province == null || province.equals(val("itemlist", r, "province")))
                        .and(r -> city == null || city.equals(val("itemlist", r, "city"))));
                return list("itemlist", orderDesc("itemlist", rows, t[3]), p, Limit.PAGE, since);
            }
            // /itemlist/buy/{type} also goes through ofType, so s or s{type} work here as well.
            if ("buy".equals(visittitle)) return list("itemlist", where("itemlist", in.and(titled).and(ofType(t[3]))), p, Limit.PAGE, since);
        } else if (t.length == 3 && newsOrProduct) {
            return list("itemlist", where("itemlist", in.and(titled)), p, Limit.PAGE, since);
        }
        throw new IllegalArgumentException("unknown action " + String.join("/", t));
    }

    /** s{type} of a buy action: the rows of that type; "s" alone: any type. */
    private static Predicate<Row> ofType(String s) {
        // Every s is removed before comparing. For example, s3 gives 3, which eq compares as a
        // number.
        return r -> "s".equals(s) || eq(val("itemlist", r, "type"), s.replace("s", ""));
    }

    /** /memberlist/...: the memberlist branches of DataAccess.handlerByCacheData. */
    private static String memberlist(String[] t, Map<String, String> form, Paging p, String since) {
        String search = form.get("searchTitle");
        Predicate<Row> named = r -> search == null || like(val("memberlist", r, "companyname"), search);
        List<Row> rows;
        if (t.length == 4) {
            // /memberlist/{category}/{column}: category LIKE t[2], then ordered by t[3]
            // descending.
            rows = orderDesc("memberlist", where("memberlist", r -> like(val("memberlist", r, "category"), t[2])), t[3]);
        } else if (t.length == 3 && "".equals(t[2])) {
            rows = table("memberlist");
        } else if (t.length == 3 && ("ishot".equals(t[2]) || "isnew".equals(t[2]))) {
            // /memberlist/ishot or /memberlist/isnew: the members matching searchTitle, ordered by
            // that flag descending.
            rows = orderDesc("memberlist", where("memberlist", named), t[2]);
        } else if (t.length == 3) {
            // Any other single segment is matched against category with LIKE.
            rows = where("memberlist", r -> like(val("memberlist", r, "category"), t[2]));
        } else if (t.length == 2) {
            rows = where("memberlist", named);
        } else {
            throw new IllegalArgumentException("unknown action " + String.join("/", t));
        }
        return list("memberlist", rows, p, Limit.PAGE, since);
    }

    private static String register(String key, Paging p) {
        Row r = new Row();
        if (key == null || key.trim().isEmpty()) {
            r.fields.put("return", "fail");
        } else {
            String[] serial;
            synchronized (SERIALS) {
                // Serials count 1, 2, 3 in order of first registration. size is read before the
                // new key is stored, so the first key gets 1. The same key always gets its first
                // serial and time again.
                serial = SERIALS.computeIfAbsent(key.trim(), k -> new String[] {String.valueOf(SERIALS.size() + 1),
                        new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())});
            }
            r.fields.put("return", "success");
            // Sent as serial#time in the message field.
            r.fields.put("message", serial[0] + "#" + serial[1]);
        }
        return list("register", List.of(r), p, Limit.NONE, NO_SINCE);
    }

    private static String feedback(Map<String, String> form, Paging p) {
        Row r = new Row();
        String content = form.get("content");
        if (content == null || content.trim().isEmpty()) {
            r.fields.put("return", "fail");
        } else {
            synchronized (MESSAGES) {
                // An unmodifiable copy of the whole form, so messages() callers cannot change it.
                MESSAGES.add(Collections.unmodifiableMap(new LinkedHashMap<>(form)));
            }
            r.fields.put("return", "success");
        }
        return list("feedback", List.of(r), p, Limit.NONE, NO_SINCE);
    }

    // ------------------------------------------------------------------ the query engine

    private static List<Row> where(String table, Predicate<Row> p) {
        // A new list in table order, so sorting or paging it leaves the table untouched.
        return table(table).stream().filter(p).collect(Collectors.toList());
    }

    private static Row first(List<Row> rows, Predicate<Row> p) {
        return rows.stream().filter(p).findFirst().orElse(null);
    }

    /**
     * A field as the client gets it, and so as its cache holds it: imgpath is "/", a missing image
     * is no_pic, the item list shows an item's first image, an empty field is no_data_msg.
     */
    private static String val(String table, Row r, String col) {
        String v = r.get(col);
        // Every imgpath is sent as / whatever the data holds.
        if ("imgpath".equals(col)) return "/";
        if ("imgname".equals(col)) {
            if (v == null || v.trim().isEmpty()) return noPic;
            // Item lists send only the first image name. For example, a.png#b.png gives a.png.
            // Other tables, itemcontent included, send the whole list.
            if ("itemlist".equals(table)) return v.split("#")[0];
        }
        // null or blank values become no_data_msg, so a filter on a missing field compares against
        // that text.
        return v == null || v.trim().isEmpty() ? noData : v;
    }

    private static Long number(String v) {
        try {
            // null for a null or non-numeric value.
            return v == null ? null : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** column = value, as DataAccess writes it (sqlValue: a number is compared as a number, else as text). */
    private static boolean eq(String v, String x) {
        // When x is a number, both sides compare as numbers: eq("007", "7") is true and eq(null,
        // "7") is false. Otherwise the comparison is exact text equality; x must not be null.
        Long n = number(x);
        return n != null ? n.equals(number(v)) : x.equals(v);
    }

    /** column LIKE '%x%' as SQLite does it: % and _ are wildcards, ASCII letters match either case. */
    private static boolean like(String v, String x) {
        if (v == null) return false;
        StringBuilder re = new StringBuilder(".*");
        for (char c : x.toCharArray()) {
            // Each other character is quoted, so regex metacharacters in a search match literally.
            re.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        // CASE_INSENSITIVE without UNICODE_CASE folds only ASCII letters. For example,
        // like("Seafood", "FOOD") is true.
        return Pattern.compile(re.append(".*").toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(v).matches();
    }

    /**
     * ORDER BY "col" DESC as SQLite does it on the cache: INTEGER columns as numbers (and below text),
     * others as text; a name that is no column orders nothing. Ties keep the data's order.
     */
    private static List<Row> orderDesc(String table, List<Row> rows, String col) {
        // A column not in the table's answer columns returns the list unchanged.
        if (!List.of(COLS.get(table)).contains(col)) return rows;
        boolean numeric = INT_COLS.contains(table + "." + col);
        Comparator<Row> asc = (a, b) -> {
            String x = val(table, a, col), y = val(table, b, col);
            Long nx = numeric ? number(x) : null, ny = numeric ? number(y) : null;
            if (nx != null && ny != null) return Long.compare(nx, ny);
            // In INTEGER columns, a number sorts below text. Descending then gives text first and
            // numbers from high to low. For example, the values 5, 12 and no_data_msg come out as
            // no_data_msg, 12, 5.
            if (nx != null || ny != null) return nx != null ? -1 : 1;
            return x.compareTo(y);
        };
        List<Row> out = new ArrayList<>(rows);
        // List.sort is stable and reversed keeps equal elements in place, so ties keep the data's
        // order.
        out.sort(asc.reversed());
        return out;
    }

    /** The answer: the page of rows (LIMIT (page-1)*size,size when limited), or the no-data item. */
    private static String list(String table, List<Row> rows, Paging p, Limit limit, String since) {
        List<Row> page = rows;
        if (limit == Limit.PAGE || (limit == Limit.TOP && p.given)) {
            // For example, page 3 of size 10 over 23 rows gives from 20 and to 23, so three rows.
            // Page 4 gives from 30, past the end, so the no-data answer. A page below 1 starts at
            // row 0.
            int from = Math.max(0, (p.page - 1) * p.size);
            // A negative size takes every row from from, like SQLite's LIMIT -1. A size of 0 gives
            // an empty page. The long sum keeps from plus size from overflowing.
            int to = p.size < 0 ? rows.size() : (int) Math.min(rows.size(), (long) from + p.size);
            page = from >= rows.size() ? List.of() : rows.subList(from, Math.max(from, to));
        }
        // No rows gives one systemMessage item and no delete element.
        if (page.isEmpty()) return message(noData, p);
        StringBuilder b = new StringBuilder();
        String kind = DELETE_KIND.get(table);
        if (kind != null) {
            // Deletions of this table's kind dated after since precede the items. They are sent
            // only when the page has rows.
            String gone = DELETED.stream().filter(d -> kind.equals(d.get("kind")) && d.get("date").compareTo(since) > 0)
                    .map(d -> d.get("link")).collect(Collectors.joining(","));
            if (!gone.isEmpty()) b.append("<delete>").append(gone).append("</delete>");
        }
        for (Row r : page) {
            b.append("<item>");
            // Every column is written for every item, through val and enc, so a missing field
            // reads as no_data_msg.
            for (String c : COLS.get(table)) b.append('<').append(c).append('>').append(enc(val(table, r, c))).append("</").append(c).append('>');
            if (ATTR_TABLES.contains(table) && !r.attrs.isEmpty()) {
                b.append("<attribute>");
                for (String[] a : r.attrs) {
                    b.append('<').append(a[0]).append(" title=\"").append(enc(a[1])).append("\">")
                            .append(enc(a[2].trim().isEmpty() ? noData : a[2])).append("</").append(a[0]).append('>');
                }
                b.append("</attribute>");
            }
            b.append("</item>");
        }
        // allcount is the row count before paging: 23 in the example above, even for its three-row
        // last page.
        return channel(rows.size(), p.size, p.page, b);
    }

    /** One item with a systemMessage: no_data_msg (no rows) or server_exception_msg. */
    private static String message(String text, Paging p) {
        // allcount 1, since the answer holds the single message item.
        return channel(1, p.size, p.page, "<item><systemMessage>" + esc(text) + "</systemMessage></item>");
    }

    private static String channel(int all, int size, int page, CharSequence items) {
        return "<channel runtime=\"0\" allcount=\"" + all + "\" singlepage=\"" + size + "\" nowpage=\"" + page
                + "\" titlekey=\"\" limit=\"\">" + items + "</channel>";
    }

    /** A field value: URL-encoded in the app's charset; no_data_msg goes as it is, as the cache sends it. */
    private static String enc(String v) {
        // URL-encoding in the app's charset turns a space into + and & into %26. no_data_msg is
        // only XML-escaped.
        return v.equals(noData) ? esc(v) : URLEncoder.encode(v, charset);
    }

    private static String esc(String s) {
        // & is replaced first, so the entities added after it are not escaped twice.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ------------------------------------------------------------------ web pages and images

    /** member_intro_weburl (link 0: the company's own page), news_details_weburl, product_details_weburl; null: 404. */
    private static String web(String path) {
        if (path.startsWith(memberWeb)) {
            String link = path.substring(memberWeb.length());
            // Link 0 is the about row, with its inner HTML as the body.
            if ("0".equals(link)) return page(about.get("title"), about.get("content"));
            // An empty link never matches a member.
            Row m = first(table("memberlist"), r -> eq(r.get("link"), link) && !link.isEmpty());
            if (m == null) return null;
            StringBuilder b = new StringBuilder();
            line(b, "member_list_first_item_business_format", val("memberlist", m, "companyindustry"));
            b.append(m.get("intro") == null || m.get("intro").isEmpty() ? "<p>" + esc(noData) + "</p>" : m.get("intro"));
            line(b, "member_intro_first_linkman", val("memberdetail", m, "title"));
            line(b, "member_intro_first_telphone", val("memberdetail", m, "companytelephone"));
            line(b, "member_intro_first_mobile", val("memberdetail", m, "telephone"));
            line(b, "member_intro_first_address", val("memberdetail", m, "companyaddress"));
            if (!"http://".equals(m.get("hyperlink"))) line(b, "member_intro_first_weburl", val("memberdetail", m, "hyperlink"));
            return page(m.get("companyname"), b.toString());
        }
        boolean news = path.startsWith(newsWeb);
        String link = path.substring(news ? newsWeb.length() : productWeb.length());
        // The news URL serves News and exhibit items; the product URL serves Product and buy
        // items.
        Set<String> kinds = news ? Set.of("News", "exhibit") : Set.of("Product", "buy");
        Row i = first(table("itemlist"), r -> !link.isEmpty() && eq(r.get("link"), link) && kinds.contains(r.get("visittitle")));
        if (i == null) return null;
        StringBuilder b = new StringBuilder();
        if ("exhibit".equals(i.get("visittitle"))) {
            line(b, "exhibit_first_item_starttime_format", val("itemlist", i, "starttime"));
            line(b, "exhibit_first_item_address_format", val("itemlist", i, "address"));
        } else if (news) {
            line(b, null, val("itemlist", i, "pubdate"));
        } else {
            // itemcontent keeps the whole name list, so each image is shown at 300 by 225 from
            // imagePrefix, which image() serves. no_pic names are skipped.
            for (String n : val("itemcontent", i, "imgname").split("#")) {
                if (!n.equals(noPic)) b.append("<img src=\"").append(imagePrefix).append("300/225/").append(esc(n)).append("\" alt=\"\"/>");
            }
            line(b, "member_intro_first_company", val("itemcontent", i, "companyname"));
            line(b, null, val("itemlist", i, "price"));
            line(b, null, val("itemlist", i, "address"));
        }
        // One line per custom attribute, as title：text.
        for (String[] a : i.attrs) line(b, null, a[1] + "：" + a[2]);
        String content = val("itemcontent", i, "content");
        b.append(content.equals(noData) ? "<p>" + esc(noData) + "</p>" : content);
        return page(i.get("title"), b.toString());
    }

    private static void line(StringBuilder b, String format, String value) {
        // Values that are missing or no_data_msg give no line at all.
        if (value == null || value.equals(noData)) return;
        // A null format, or a name missing from strings.xml, prints the value as it is.
        String f = format == null ? "%s" : strings.getOrDefault(format, "%s");
        b.append("<p>").append(esc(String.format(f, value))).append("</p>");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"/><meta name=\"viewport\" content=\"width=device-width\"/><title>"
                + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    /** {width}/{height}/{name}: PNG bytes of that size for an image the data names; null: 404. */
    private static byte[] image(String rest) throws Exception {
        // Splitting into at most three parts lets the name contain slashes.
        String[] p = rest.split("/", 3);
        if (p.length != 3 || !IMAGES.contains(p[2])) return null;
        Long w = number(p[0]), h = number(p[1]);
        // Width and height must be numbers from 1 to 2048; anything else is answered 404.
        if (w == null || h == null || w < 1 || h < 1 || w > 2048 || h > 2048) return null;
        BufferedImage img = new BufferedImage(w.intValue(), h.intValue(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        // The colour comes from the name's hash, so a name is drawn the same way on every request.
        Color c = new Color(p[2].hashCode() & 0xFFFFFF);
        g.setColor(c);
        g.fillRect(0, 0, w.intValue(), h.intValue());
        g.setColor(c.brighter());
        // A brighter oval half the image's size, centred, at least one pixel each way.
        g.fillOval(w.intValue() / 4, h.intValue() / 4, Math.max(1, w.intValue() / 2), Math.max(1, h.intValue() / 2));
        g.setColor(Color.WHITE);
        // A white border on the outermost pixels.
        g.drawRect(0, 0, w.intValue() - 1, h.intValue() - 1);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
