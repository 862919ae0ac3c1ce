/*
 * Stand-in for the fleet-tracking backend (not available here): a small HTTP server on the JDK's
 * com.sun.net.httpserver that answers the five requests the app makes, from the plain data files
 * in a folder (stubs/data by default), read again on every request:
 *   vehicles.csv  the vehicles' latest state, by groupid
 *   pois.csv      the POIs, by userid
 *   points.csv    each vehicle's timed track points; those with an Alarm are the alarm report
 *   icons/        one GIF per POI IconLink
 * The .csv files are separated by '|' and start with a header line naming the columns.
 * Run: java stubs/server/StubServer.java [port] [data folder]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes each request by its path to a data lookup, an icon file or a 404. For the four data
 * requests, select reads a '|' file, filters it by one column and, for track points, by time. json
 * then writes the chosen fields of each row in the order of its field list. Any RuntimeException
 * on the way becomes a 400 with the exception's message, because nothing is sent until the whole
 * body is built.
 */
public class StubServer implements HttpHandler {

    /**
     * Track point times carry seconds, while query times stop at minutes.
     */
    private static final DateTimeFormatter GPS_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter QUERY_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    /**
     * The order of each field list is the order of the keys in every JSON object.
     */
    private static final List<String> TRACK_FIELDS = Arrays.asList("Objectid", "ObjectregNum", "GpsTime", "Statusdes",
            "Simcard", "Speed", "Mileage", "Direct", "Lat", "Lon", "ObjectType", "Alarm", "Title");
    private static final List<String> POI_FIELDS = Arrays.asList("PoiName", "Lat", "Lon", "IconLink");
    private static final List<String> ALARM_FIELDS = Arrays.asList("Alarm", "Statusdes", "GpsTime", "Speed", "Mileage", "Lat", "Lon");
    private static final List<String> HISTORY_FIELDS = Arrays.asList("GpsTime", "Statusdes", "Speed", "Mileage", "Direct", "Lat", "Lon");
    /** Fields written as JSON numbers; every other field is a string. */
    private static final List<String> NUMBERS = Arrays.asList("Speed", "Mileage", "Direct", "Lat", "Lon");

    private final File dataDir;
    private HttpServer server;

    public StubServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts on the given port (0 takes a free one) and returns the port. */
    public int start(int port) throws IOException {
        // Binds to localhost only; a backlog of 0 leaves the queue length to the system.
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        // The root context makes every path reach handle, so unknown paths get the 404 below.
        server.createContext("/", this);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        // The first argument is the port and the second the data folder; the folder is relative to
        // the working directory.
        int port = new StubServer(new File(args.length > 1 ? args[1] : "stubs/data"))
                .start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server on http://localhost:" + port);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            // Built from the last path segment before the branch is known, e.g.
            // /styles/iconimgs/POI/alpha.gif gives icons/alpha.gif; only the icon branch reads it.
            File icon = new File(dataDir, "icons/" + path.substring(path.lastIndexOf('/') + 1));
            if (path.equals("/androsinar/api/tracks/gettracks")) {
                // Null times mean no time filter and no sort, so rows keep their file order.
                json(exchange, select("vehicles.csv", "groupid", required(query, "groupid"), null, null, false), TRACK_FIELDS);
            } else if (path.equals("/androsinar/api/poi/getpoi")) {
                json(exchange, select("pois.csv", "userid", required(query, "userid"), null, null, false), POI_FIELDS);
            } else if (path.equals("/androsinar/api/alarm") || path.equals("/androsinar/api/history")) {
                // /history keeps every point in the range, while /alarm keeps only rows with an
                // Alarm.
                boolean alarmsOnly = path.endsWith("alarm");
                // The query parameter objectid is matched against the column Objectid. An endtime
                // of 10:30 becomes 10:30:59, so the whole end minute is included.
                List<Map<String, String>> rows = select("points.csv", "Objectid", required(query, "objectid"),
                        LocalDateTime.parse(required(query, "starttime"), QUERY_TIME),
                        LocalDateTime.parse(required(query, "endtime"), QUERY_TIME).plusSeconds(59), alarmsOnly);
                json(exchange, rows, alarmsOnly ? ALARM_FIELDS : HISTORY_FIELDS);
            } else if (path.matches("/styles/iconimgs/POI/[A-Za-z0-9_-]+\\.gif") && icon.isFile()) {
                send(exchange, 200, "image/gif", Files.readAllBytes(icon.toPath()));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            // Covers a missing parameter, an unparsable time or number, and a missing column.
            // String.valueOf turns a null message into "null".
            send(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The rows of a data file whose key column equals value and, when from is given, whose GpsTime
     * lies in [from, to], oldest first; alarmsOnly keeps the rows with an Alarm.
     */
    private List<Map<String, String>> select(String file, String key, String value, LocalDateTime from, LocalDateTime to,
                                             boolean alarmsOnly) throws IOException {
        // The file is read again on every request, so edits show up at once.
        List<String> lines = Files.readAllLines(new File(dataDir, file).toPath(), StandardCharsets.UTF_8);
        // A limit of -1 keeps trailing empty cells instead of dropping them.
        String[] header = lines.get(0).split("\\|", -1);
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (String line : lines.subList(1, lines.size())) {
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] cells = line.split("\\|", -1);
            Map<String, String> row = new HashMap<String, String>();
            for (int i = 0; i < header.length; i++) {
                // Short rows are padded with empty strings and cells beyond the header are
                // ignored: with a four-column header, "a|b" gives "" for the third and fourth
                // columns.
                row.put(header[i], i < cells.length ? cells[i].trim() : "");
            }
            // The comparison is exact after trimming. A key column absent from the header gives
            // null here and so a 400.
            if (!row.get(key).equals(value) || (alarmsOnly && row.get("Alarm").isEmpty())) {
                continue;
            }
            if (from != null) {
                // A GpsTime without seconds fails to parse and answers 400.
                LocalDateTime time = LocalDateTime.parse(row.get("GpsTime"), GPS_TIME);
                // Both ends of the range are inclusive.
                if (time.isBefore(from) || time.isAfter(to)) {
                    continue;
                }
            }
            rows.add(row);
        }
        if (from != null) {
            Collections.sort(rows, new Comparator<Map<String, String>>() {
                @Override
                public int compare(Map<String, String> a, Map<String, String> b) {
                    // Comparing strings orders by time because the format is fixed-width and runs
                    // from the largest unit to the smallest. The stable sort keeps equal times in
                    // file order.
                    return a.get("GpsTime").compareTo(b.get("GpsTime"));
                }
            });
        }
        return rows;
    }

    private static void json(HttpExchange exchange, List<Map<String, String>> rows, List<String> fields) throws IOException {
        StringBuilder out = new StringBuilder("[");
        for (Map<String, String> row : rows) {
            // The buffer holds only "[" before the first object, so every later object gets a
            // leading comma.
            out.append(out.length() > 1 ? ",{" : "{");
            for (String field : fields) {
                String value = row.get(field);
                out.append(field.equals(fields.get(0)) ? "\"" : ",\"").append(field).append("\":");
                if (NUMBERS.contains(field)) {
                    // A column absent from the file gives a null value, which also fails here.
                    Double.parseDouble(value); // a cell that is no number answers 400, not broken JSON
                    out.append(value);
                } else {
                    // Backslashes are doubled before quotes are escaped, so the backslash added
                    // for a quote is not doubled again.
                    out.append('"').append(value.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
                }
            }
            out.append('}');
        }
        // No matching rows give "[]".
        send(exchange, 200, "application/json", out.append(']').toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // The length counts the UTF-8 bytes, not the characters, so the declared length matches
        // the body.
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        // Closing the body stream ends the exchange.
        out.close();
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                // Pairs without '=' or with an empty name are skipped. A repeated name keeps its
                // last value, and only values are URL-decoded, so '+' becomes a space.
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static String required(Map<String, String> query, String name) {
        // A present but empty value passes: "starttime=" gives "", which then fails to parse,
        // while an empty groupid matches rows with an empty cell.
        if (!query.containsKey(name)) {
            throw new IllegalArgumentException("missing " + name);
        }
        return query.get(name);
    }
}
