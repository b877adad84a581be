// Part of the stand-in for the app's API server, which can't be had here (see ApiServer): in memory, no canned answers.
package backend;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Background tracks (cn.drabevex.buddha.common): "/api/audio/audioList" lists the tracks this
 * server holds, optionally of one "type" (AudioApi sends an empty type: all of them), as
 * [{"name","url","logo","type","isFree"}] with absolute urls on this server's base url; each track's
 * audio is a small WAV generated and held in memory, served at its url ("/audio/&lt;n&gt;.wav").
 * Tracks are added by a test's seed call ({@link #addTrack}).
 */
public class AudioRoutes {
    public static final String PATH_AUDIO_LIST = "/api/audio/audioList";

    /** One held track; url is the path on the server. */
    public static class Track {
        public String name;
        public String path;
        public String type;
        public int isFree;
        public byte[] wav;
    }

    private static final Map<ApiServer, List<Track>> TRACKS = Collections.synchronizedMap(new WeakHashMap<>());

    static void install(ApiServer server) {
        TRACKS.put(server, Collections.synchronizedList(new ArrayList<>()));
        server.route(PATH_AUDIO_LIST, request -> audioList(server, request));
    }

    /** Holds a new track of type with a tone of its own, served from now on; free or locked. */
    public static Track addTrack(ApiServer server, String name, String type, boolean free) {
        List<Track> tracks = TRACKS.get(server);
        Track track = new Track();
        synchronized (tracks) {
            track.name = name;
            track.path = "/audio/" + (tracks.size() + 1) + ".wav";
            track.type = type;
            track.isFree = free ? 1 : 0;
            track.wav = wav(220 * (tracks.size() + 2), 250);
            tracks.add(track);
        }
        server.route(track.path, request -> new ApiServer.RawReply("audio/wav", track.wav));
        return track;
    }

    private static ApiServer.Reply audioList(ApiServer server, ApiServer.Request request) {
        String type = request.param("type");
        List<Map<String, Object>> list = new ArrayList<>();
        List<Track> tracks = TRACKS.get(server);
        synchronized (tracks) {
            for (Track track : tracks) {
                if (type.isEmpty() || type.equals(track.type)) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("name", track.name);
                    item.put("url", server.getBaseUrl() + track.path);
                    item.put("logo", "");
                    item.put("type", track.type);
                    item.put("isFree", track.isFree);
                    list.add(item);
                }
            }
        }
        return ApiServer.Reply.ok(list);
    }

    /** A mono 16-bit 8 kHz PCM WAV: a sine tone of hz, millis long. */
    static byte[] wav(int hz, int millis) {
        int rate = 8000;
        int samples = rate * millis / 1000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeAscii(out, "RIFF");
        writeInt(out, 36 + samples * 2, 4);
        writeAscii(out, "WAVEfmt ");
        writeInt(out, 16, 4);
        writeInt(out, 1, 2);
        writeInt(out, 1, 2);
        writeInt(out, rate, 4);
        writeInt(out, rate * 2, 4);
        writeInt(out, 2, 2);
        writeInt(out, 16, 2);
        writeAscii(out, "data");
        writeInt(out, samples * 2, 4);
        for (int i = 0; i < samples; i++) {
            writeInt(out, (int) (Math.sin(2 * Math.PI * hz * i / rate) * 8000), 2);
        }
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String text) {
        for (char c : text.toCharArray()) {
            out.write(c);
        }
    }

    /** Little-endian, bytes long. */
    private static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((value >> (8 * i)) & 0xff);
        }
    }
}
