/*
 * Stand-in for the song service behind Webservice.API_URL, which can't be reached from here.
 * Answers GET /api/lastsongsxml/bestfm/json (any query) with the JSON of SongsResponse, computed
 * from a day's play log that repeats each day, by this server's clock. The log's first line is the
 * title; each further line is "HH:mm|artist|title|fileName".
 * Run: java stubs/SongService.java stubs/playlog.txt 8099
 */
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SongService {
    public static void main(String[] args) throws Exception {
        List<String> lines = Files.readAllLines(Path.of(args[0]));
        List<String[]> log = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            if (!line.isBlank()) log.add(line.split("\\|"));
        }
        log.sort(Comparator.comparing(song -> song[0]));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[1])), 0);
        server.createContext("/api/lastsongsxml/bestfm/json", exchange -> {
            byte[] body = answer(lines.get(0), log, LocalTime.now()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("Song service on http://localhost:" + args[1] + "/api/lastsongsxml/bestfm/");
    }

    /** The current song is the latest started by now; before the first start, yesterday's last. */
    static String answer(String title, List<String[]> log, LocalTime now) {
        String clock = String.format("%02d:%02d", now.getHour(), now.getMinute());
        int n = log.size(), current = n - 1;
        for (int i = 0; i < n; i++) {
            if (log.get(i)[0].compareTo(clock) <= 0) current = i;
        }
        List<String> last = new ArrayList<>();
        for (int back = 1; back < n - 1; back++) last.add(song(log.get((current - back + n) % n)));
        return "{\"title\":" + text(title) + ",\"nextSong\":" + song(log.get((current + 1) % n))
            + ",\"currentSong\":" + song(log.get(current)) + ",\"lastSongsNumber\":" + text("" + last.size())
            + ",\"lastSongs\":[" + String.join(",", last) + "]}";
    }

    static String song(String[] s) {
        return "{\"fileName\":" + text(s[3]) + ",\"artist\":" + text(s[1]) + ",\"title\":" + text(s[2])
            + ",\"playTimeStart\":" + text(s[0]) + "}";
    }

    static String text(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
