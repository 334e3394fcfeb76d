/*
 * Stand-in for the Backendless cloud server, which can't be had here. It answers the real SDK
 * (com.backendless:backendless:3.0.20.1) over HTTP on this machine, in memory and starting empty,
 * with only the calls that the app makes: users (register, login, logout, findById, update),
 * data tables (save, find with the where clauses the app builds), push publishing and files.
 * The AMF wire format is read and written with the weborb classes inside the SDK jar.
 *
 * Start: java -cp <classpath> standin.backendless.BackendlessServer [port]
 */
package standin.backendless;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import weborb.config.ORBConfig;
import weborb.message.Body;
import weborb.message.Header;
import weborb.message.Message;
import weborb.reader.AnonymousObject;
import weborb.reader.ArrayType;
import weborb.reader.MessageDataReader;
import weborb.reader.NamedObject;
import weborb.types.IAdaptingType;
import weborb.util.io.Serializer;
import weborb.v3types.AckMessage;
import weborb.v3types.ErrMessage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BackendlessServer {

    static final String USERS = "Users";
    static final String META = "{\"relationRemovalIds\":{},\"selectedProperties\":[],\"relatedObjects\":{}}";

    /** A Backendless fault: its code and message reach BackendlessFault on the client. */
    static class Fault extends Exception {
        final String code;

        Fault(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ORBConfig.getORBConfig();
        BackendlessServer server = new BackendlessServer();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", server::handle);
        http.start();
        System.out.println("Backendless stand-in listening on http://127.0.0.1:" + port);
    }

    void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if ("POST".equals(exchange.getRequestMethod()) && path.endsWith("/binary")) {
                reply(exchange, 200, amf(body));
            } else if ("POST".equals(exchange.getRequestMethod()) && path.contains("/files/")) {
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                synchronized (this) {
                    files.put(path, filePart(body, type.substring(type.indexOf("boundary=") + 9)));
                }
                String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + path;
                reply(exchange, 200, ("{\"fileURL\":\"" + url + "\"}").getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] file;
                synchronized (this) {
                    file = files.get(path);
                }
                reply(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The bytes of the one part of a multipart/form-data body. */
    static byte[] filePart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n") + 4;
        int end = text.indexOf("\r\n--" + boundary, start);
        return text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    @SuppressWarnings("unchecked")
    byte[] amf(byte[] body) throws Exception {
        Message request = new MessageDataReader().readMessage(new ByteArrayInputStream(body));
        Map<String, Object> remoting = (Map<String, Object>) plain(((Object[]) request.getRequestBodyData())[0]);
        String messageId = (String) remoting.get("messageId");
        List<Object> arguments = (List<Object>) remoting.get("body");
        Map<String, Object> headers = (Map<String, Object>) remoting.get("headers");
        Object reply;
        try {
            Object result = call((String) remoting.get("source"), (String) remoting.get("operation"),
                    arguments.subList(2, arguments.size()), (String) headers.get("user-token"));
            reply = new AckMessage(messageId, null, result, new Hashtable<>());
        } catch (Fault fault) {
            ErrMessage error = new ErrMessage(messageId, fault);
            error.faultCode = fault.code;
            reply = error;
        }
        Message response = new Message(3.0f, new Header[0], new Body[]{new Body("null", "null", -1, null)});
        response.setRequestBodyData(new Object[]{reply});
        return Serializer.toBytes(response, 1);
    }

    /** Walks what weborb read into plain maps and lists; a typed object keeps its alias in "___class". */
    @SuppressWarnings("unchecked")
    static Object plain(Object value) {
        if (value instanceof NamedObject) {
            NamedObject named = (NamedObject) value;
            Object object = plain(named.getTypedObject());
            if (object instanceof Map) {
                ((Map<String, Object>) object).put("___class", named.getObjectName());
            }
            return object;
        }
        if (value instanceof AnonymousObject) {
            return plain(((AnonymousObject) value).getProperties());
        }
        if (value instanceof ArrayType) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Object[]) ((ArrayType) value).getArray()) {
                list.add(plain(item));
            }
            return list;
        }
        if (value instanceof IAdaptingType) {
            return plain(((IAdaptingType) value).defaultAdapt());
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), plain(entry.getValue()));
            }
            return map;
        }
        if (value instanceof Object[]) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Object[]) value) {
                list.add(plain(item));
            }
            return list;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    synchronized Object call(String service, String operation, List<Object> args, String token) throws Fault {
        switch (service.substring(service.lastIndexOf('.') + 1) + "." + operation) {
            case "UserService.register":
                return register((Map<String, Object>) args.get(0));
            case "UserService.login":
                return login((String) args.get(0), (String) args.get(1));
            case "UserService.logout":
                tokens.remove(token);
                return null;
            case "UserService.findById":
                return copy(byId(USERS, (String) args.get(0)));
            case "PersistenceService.save":
            case "PersistenceService.update":
                return save((String) args.get(0), (Map<String, Object>) args.get(1), tokens.get(token));
            case "PersistenceService.find":
                return find((String) args.get(0), (Map<String, Object>) args.get(1));
            case "MessagingService.publish":
                return publish(args);
            // Any call not listed here gets fault 1000, where the real Backendless server would
            // serve it.
            default:
                throw new Fault("1000", "The stand-in does not serve " + service + "." + operation);
        }
    }

    private List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, key -> new ArrayList<>());
    }

    private Map<String, Object> byId(String table, String objectId) throws Fault {
        for (Map<String, Object> row : table(table)) {
            if (row.get("objectId").equals(objectId)) {
                return row;
            }
        }
        throw new Fault("3020", "Unable to find user with the specified id.");
    }

    private Map<String, Object> byName(String name) {
        for (Map<String, Object> user : table(USERS)) {
            if (name.equals(user.get("name"))) {
                return user;
            }
        }
        return null;
    }

    /** Created in whole seconds, so a where bound equal to a row's created matches it. */
    private static Date now() {
        return new Date(System.currentTimeMillis() / 1000 * 1000);
    }

    private Map<String, Object> newRow(String table, String ownerId) {
        Map<String, Object> row = new LinkedHashMap<>();
        String objectId = UUID.randomUUID().toString().toUpperCase();
        row.put("objectId", objectId);
        row.put("created", now());
        row.put("updated", null);
        row.put("ownerId", ownerId == null && USERS.equals(table) ? objectId : ownerId);
        table(table).add(row);
        return row;
    }

    /** Stores the properties it is sent; the others keep their values. The password is kept apart. */
    private void putProperties(Map<String, Object> row, Map<String, Object> properties) {
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            String key = entry.getKey();
            if ("password".equals(key)) {
                passwords.put((String) row.get("objectId"), (String) entry.getValue());
            } else if (!key.equals("objectId") && !key.equals("created") && !key.equals("updated")
                    && !key.equals("ownerId") && !key.equals("___class") && !key.equals("__meta")
                    && !key.equals("user-token")) {
                row.put(key, entry.getValue());
            }
        }
    }

    /**
     * Only a missing or taken name is refused here; the real server also refuses a registration
     * without a password.
     */
    private Map<String, Object> register(Map<String, Object> properties) throws Fault {
        if (properties.get("name") == null || byName((String) properties.get("name")) != null) {
            throw new Fault("3033", "User already exists.");
        }
        Map<String, Object> user = newRow(USERS, null);
        putProperties(user, properties);
        return copy(user);
    }

    private Map<String, Object> login(String name, String password) throws Fault {
        Map<String, Object> user = byName(name);
        if (user == null || !password.equals(passwords.get(user.get("objectId")))) {
            throw new Fault("3003", "Invalid login or password.");
        }
        String token = UUID.randomUUID().toString().toUpperCase();
        tokens.put(token, (String) user.get("objectId"));
        Map<String, Object> reply = copy(user);
        reply.put("user-token", token);
        return reply;
    }

    private Map<String, Object> save(String table, Map<String, Object> properties, String userId) throws Fault {
        Object objectId = properties.get("objectId");
        Map<String, Object> row = objectId == null ? newRow(table, userId) : byId(table, (String) objectId);
        if (objectId != null) {
            row.put("updated", now());
        }
        putProperties(row, properties);
        return copy(table, row);
    }

    private Map<String, Object> copy(Map<String, Object> user) {
        return copy(USERS, user);
    }

    /** What is sent back: the row typed with its table, with __meta, never the password. */
    private static Map<String, Object> copy(String table, Map<String, Object> row) {
        Map<String, Object> copy = new HashMap<>(row);
        copy.put("___class", table);
        copy.put("__meta", META);
        return copy;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> find(String table, Map<String, Object> query) throws Fault {
        List<Map<String, Object>> rows = new ArrayList<>();
        Where where = new Where((String) query.get("whereClause"));
        for (Map<String, Object> row : table(table)) {
            if (where.matches(row)) {
                rows.add(row);
            }
        }
        Map<String, Object> options = (Map<String, Object>) query.get("queryOptions");
        List<Object> sortBy = options == null ? null : (List<Object>) options.get("sortBy");
        if (sortBy != null) {
            for (int i = sortBy.size() - 1; i >= 0; i--) {
                String[] sort = ((String) sortBy.get(i)).trim().split("\\s+");
                Comparator<Map<String, Object>> order = Comparator.comparing(
                        row -> (Comparable<Object>) row.get(sort[0]), Comparator.nullsFirst(Comparator.naturalOrder()));
                rows.sort(sort.length > 1 && sort[1].equalsIgnoreCase("DESC") ? order.reversed() : order);
            }
        }
        // No upper limit is put on pageSize here, while the real server serves at most 100 objects
        // per page.
        int pageSize = query.get("pageSize") == null ? 10 : ((Number) query.get("pageSize")).intValue();
        int offset = query.get("offset") == null ? 0 : ((Number) query.get("offset")).intValue();
        List<Object> page = new ArrayList<>();
        for (Map<String, Object> row : rows.subList(Math.min(offset, rows.size()), Math.min(offset + pageSize, rows.size()))) {
            page.add(copy(table, row));
        }
        Map<String, Object> collection = new HashMap<>();
        collection.put("___class", "com.backendless.services.persistence.BackendlessCollection");
        collection.put("data", page);
        collection.put("totalObjects", rows.size());
        return collection;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> publish(List<Object> args) {
        // Nothing is delivered here: the message is only printed and given a SCHEDULED status,
        // where the real server sends the push to the devices.
        Map<String, Object> publishOptions = args.size() > 2 ? (Map<String, Object>) args.get(2) : null;
        Map<String, Object> deliveryOptions = args.size() > 3 ? (Map<String, Object>) args.get(3) : null;
        String line = "publish channel=" + args.get(0) + " message=" + args.get(1)
                + " headers=" + (publishOptions == null ? null : publishOptions.get("headers"))
                + " devices=" + (deliveryOptions == null ? null : deliveryOptions.get("pushSinglecast"));
        System.out.println(line);
        Map<String, Object> status = new HashMap<>();
        status.put("___class", "com.backendless.services.messaging.MessageStatus");
        status.put("messageId", UUID.randomUUID().toString().toUpperCase());
        status.put("status", "SCHEDULED");
        return status;
    }

    /**
     * A where clause of the forms the app builds: comparisons with =, <=, >= (dates as
     * 'MM/dd/yyyy HH:mm:ss' in this machine's time zone), IN (...), AND, OR and parentheses.
     */
    static class Where {
        private final List<String> tokens = new ArrayList<>();
        private int at;
        private Map<String, Object> row;

        Where(String clause) {
            if (clause == null) {
                return;
            }
            java.util.regex.Matcher matcher = java.util.regex.Pattern
                    .compile("'(?:[^']|'')*'|<=|>=|[=(),]|[^\\s=<>(),']+").matcher(clause);
            while (matcher.find()) {
                tokens.add(matcher.group());
            }
        }

        boolean matches(Map<String, Object> row) throws Fault {
            if (tokens.isEmpty()) {
                return true;
            }
            this.row = row;
            at = 0;
            boolean result = or();
            if (at != tokens.size()) {
                throw new Fault("1017", "Invalid where clause near " + tokens.get(at));
            }
            return result;
        }

        private String next() throws Fault {
            if (at >= tokens.size()) {
                throw new Fault("1017", "Invalid where clause: it ends too soon");
            }
            return tokens.get(at++);
        }

        private boolean peek(String token) {
            return at < tokens.size() && tokens.get(at).equalsIgnoreCase(token);
        }

        private boolean or() throws Fault {
            boolean result = and();
            while (peek("OR")) {
                at++;
                result |= and();
            }
            return result;
        }

        private boolean and() throws Fault {
            boolean result = factor();
            while (peek("AND")) {
                at++;
                result &= factor();
            }
            return result;
        }

        private boolean factor() throws Fault {
            if (peek("(")) {
                at++;
                boolean result = or();
                if (!next().equals(")")) {
                    throw new Fault("1017", "Invalid where clause: ) expected");
                }
                return result;
            }
            Object field = row.get(next());
            String operator = next();
            if (operator.equalsIgnoreCase("IN")) {
                if (!next().equals("(")) {
                    throw new Fault("1017", "Invalid where clause: ( expected after IN");
                }
                boolean found = false;
                do {
                    found |= compare(field, literal(next())) == 0;
                } while (next().equals(","));
                return found;
            }
            Integer order = compare(field, literal(next()));
            // Only =, <= and >= are known here, besides IN. The real server's where clauses also
            // accept operators such as <, > and LIKE, which give fault 1017 in this stub.
            switch (operator) {
                case "=":
                    return order != null && order == 0;
                case "<=":
                    return order != null && order <= 0;
                case ">=":
                    return order != null && order >= 0;
                default:
                    throw new Fault("1017", "Invalid where clause: unknown operator " + operator);
            }
        }

        private static Object literal(String token) {
            if (token.startsWith("'")) {
                return token.substring(1, token.length() - 1).replace("''", "'");
            }
            if (token.equalsIgnoreCase("true") || token.equalsIgnoreCase("false")) {
                return Boolean.valueOf(token);
            }
            return Double.valueOf(token);
        }

        /** The field's order against the literal, or null when they can't be compared. */
        private static Integer compare(Object field, Object literal) throws Fault {
            if (field == null) {
                return null;
            }
            if (field instanceof Date && literal instanceof String) {
                try {
                    return ((Date) field).compareTo(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse((String) literal));
                } catch (ParseException e) {
                    throw new Fault("1017", "Invalid date in where clause: " + literal);
                }
            }
            if (field instanceof Number && literal instanceof Number) {
                return Double.compare(((Number) field).doubleValue(), ((Number) literal).doubleValue());
            }
            if (field instanceof Boolean && literal instanceof Boolean) {
                return field.equals(literal) ? 0 : 1;
            }
            return field.toString().compareTo(literal.toString());
        }
    }
}
