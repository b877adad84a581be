// Part of the stand-in for the app's API server, which can't be had here (see ApiServer): in memory, no canned answers.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in endpoints for the wooden fish's score ranking (cn.drabevex.muyu.net.ScoreRequests):
 * scoreUpdate stores a player's score for a game type, scoreGet reads it back, scoreList ranks
 * the stored scores of one type.
 *
 * A player is a device (the "oaid" param, the app's stored game_user_oaid) or a user (the
 * "userId" param); a request is that player when either non-empty one matches. Each player keeps
 * the nickname and avatar of its last upload and one score per game type: "single" (a session's
 * taps) keeps the best session, "total" (the persisted total) the last value sent.
 */
public class GameRoutes {
    public static final String PATH_SCORE_GET = "/api/game/scoreGet";
    public static final String PATH_SCORE_UPDATE = "/api/game/scoreUpdate";
    public static final String PATH_SCORE_LIST = "/api/game/scoreList";

    /** One device or user, with its scores by game type. */
    public static class Player {
        public String oaid = "";
        public String userId = "";
        public String nickName = "";
        public String avatar = "";
        public final Map<String, Long> scores = new LinkedHashMap<>();

        boolean is(String oaid, String userId) {
            return (!oaid.isEmpty() && oaid.equals(this.oaid)) || (!userId.isEmpty() && userId.equals(this.userId));
        }
    }

    /** Players by server instance, in the order they first uploaded. */
    private static final Map<ApiServer, List<Player>> PLAYERS = Collections.synchronizedMap(new WeakHashMap<>());

    static void install(ApiServer server) {
        List<Player> players = players(server);
        server.route(PATH_SCORE_UPDATE, request -> scoreUpdate(players, request));
        server.route(PATH_SCORE_GET, request -> scoreGet(players, request));
        server.route(PATH_SCORE_LIST, request -> scoreList(players, request));
    }

    /** The server's players (also what its scoreReset clears). */
    public static List<Player> players(ApiServer server) {
        return PLAYERS.computeIfAbsent(server, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    private static Player find(List<Player> players, String oaid, String userId) {
        synchronized (players) {
            for (Player player : players) {
                if (player.is(oaid, userId)) {
                    return player;
                }
            }
        }
        return null;
    }

    /** gameType, oaid and/or userId, nickName, avatar, score. */
    private static ApiServer.Reply scoreUpdate(List<Player> players, ApiServer.Request request) {
        String oaid = request.param("oaid");
        String userId = request.param("userId");
        String gameType = request.param("gameType");
        if (oaid.isEmpty() && userId.isEmpty()) {
            return ApiServer.Reply.error(ApiServer.CODE_ERROR, "oaid or userId is required");
        }
        if (gameType.isEmpty()) {
            return ApiServer.Reply.error(ApiServer.CODE_ERROR, "gameType is required");
        }
        long score;
        try {
            score = Long.parseLong(request.param("score"));
        } catch (NumberFormatException e) {
            return ApiServer.Reply.error(ApiServer.CODE_ERROR, "score must be a whole number");
        }
        synchronized (players) {
            Player player = find(players, oaid, userId);
            if (player == null) {
                player = new Player();
                players.add(player);
            }
            if (!oaid.isEmpty()) {
                player.oaid = oaid;
            }
            if (!userId.isEmpty()) {
                player.userId = userId;
            }
            player.nickName = request.param("nickName");
            player.avatar = request.param("avatar");
            Long old = player.scores.get(gameType);
            player.scores.put(gameType, "single".equals(gameType) && old != null ? Math.max(old, score) : score);
            return ApiServer.Reply.ok(entry(player, gameType));
        }
    }

    /** {"score"}: the player's stored score of gameType, 0 when none. */
    private static ApiServer.Reply scoreGet(List<Player> players, ApiServer.Request request) {
        Player player = find(players, request.param("oaid"), request.param("userId"));
        Long score = player == null ? null : player.scores.get(request.param("gameType"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("score", score == null ? 0L : score);
        return ApiServer.Reply.ok(data);
    }

    /**
     * The players with a score of gameType, highest first (ties: first uploader first), as
     * RankScore items; extra {"mineRanking": {"rownum", "scoreValue"}} when the asker is ranked.
     */
    private static ApiServer.Reply scoreList(List<Player> players, ApiServer.Request request) {
        String gameType = request.param("gameType");
        List<Player> ranked = new ArrayList<>();
        synchronized (players) {
            for (Player player : players) {
                if (player.scores.containsKey(gameType)) {
                    ranked.add(player);
                }
            }
            ranked.sort((a, b) -> Long.compare(b.scores.get(gameType), a.scores.get(gameType)));
            List<Map<String, String>> list = new ArrayList<>();
            Map<String, Object> extra = new LinkedHashMap<>();
            for (int i = 0; i < ranked.size(); i++) {
                Player player = ranked.get(i);
                list.add(entry(player, gameType));
                if (!extra.containsKey("mineRanking") && player.is(request.param("oaid"), request.param("userId"))) {
                    Map<String, String> mine = new LinkedHashMap<>();
                    mine.put("rownum", "" + (i + 1));
                    mine.put("scoreValue", "" + player.scores.get(gameType));
                    extra.put("mineRanking", mine);
                }
            }
            return new ApiServer.Reply(ApiServer.CODE_OK, "", list, extra);
        }
    }

    private static Map<String, String> entry(Player player, String gameType) {
        Map<String, String> item = new LinkedHashMap<>();
        item.put("gameType", gameType);
        item.put("gameUserAvatar", player.avatar);
        item.put("gameUserId", player.userId);
        item.put("gameUserNickname", player.nickName);
        item.put("gameUserOaid", player.oaid);
        item.put("scoreValue", "" + player.scores.get(gameType));
        return item;
    }
}
