// Part of the stand-in for the app's API server, which can't be had here (see ApiServer): in memory, no canned answers.
package backend;

import java.util.List;

/**
 * Stand-in endpoint for the wooden fish's score reset (cn.drabevex.muyu.net.ScoreRequests
 * .resetScore, sent by MuYuFragment's reset dialog when the total is cleared too): scoreReset
 * clears every score (all game types) of the player the request names, in the scores that
 * GameRoutes keeps for this server, so scoreGet answers 0 and scoreList leaves the player out
 * until it uploads again. The player is the device ("oaid") or the user ("userId"), as in
 * GameRoutes; the request sends no gameType.
 */
public class GameResetRoutes {
    public static final String PATH_SCORE_RESET = "/api/game/scoreReset";

    static void install(ApiServer server) {
        List<GameRoutes.Player> players = GameRoutes.players(server);
        server.route(PATH_SCORE_RESET, request -> scoreReset(players, request));
    }

    /** oaid and/or userId: that player's scores cleared. */
    private static ApiServer.Reply scoreReset(List<GameRoutes.Player> players, ApiServer.Request request) {
        String oaid = request.param("oaid");
        String userId = request.param("userId");
        if (oaid.isEmpty() && userId.isEmpty()) {
            return ApiServer.Reply.error(ApiServer.CODE_ERROR, "oaid or userId is required");
        }
        synchronized (players) {
            for (GameRoutes.Player player : players) {
                if (player.is(oaid, userId)) {
                    player.scores.clear();
                }
            }
        }
        return ApiServer.Reply.ok(null);
    }
}
