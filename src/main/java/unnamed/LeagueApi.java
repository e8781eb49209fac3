/*
 * Three league lookups. Each one validates its ids with InputValidator, reports INVALID_PARAMETER
 * to the callback and stops on a rejected id, then builds a path under /v1/yami/leagues and sends
 * it with the callback wrapped in a CookedResponseDelegate.
 */
package unnamed;

import jp.dena.sakasho.core.delegate.CookedResponseDelegate;
import jp.dena.sakasho.core.network.SakashoRequest;

/**
 * リーグ関連の API
 */
public final class LeagueApi {

    public static void fetchGroupPlayers(String leagueId, String gradeId, ResponseCallback responseCallback) {
        try {
            // Both ids are checked before any request is built; if either fails, nothing is sent.
            InputValidator.validate(leagueId);
            InputValidator.validate(gradeId);
        } catch (IllegalArgumentException e) {
            ApiErrors.notifyError(responseCallback, ErrorCode.INVALID_PARAMETER, null);
            return;
        }
        String leagueIdSegment = "/" + leagueId;
        String gradeIdSegment = "/" + gradeId;
        SakashoRequest request = new SakashoRequest();
        // For league L1 and grade G2 the path is /v1/yami/leagues/L1/grades/G2/groups/players/@me.
        request.path = "/v1/yami/leagues" + leagueIdSegment + "/grades" + gradeIdSegment + "/groups/players/@me";
        // The only league call sent with method code 1; the other two use 0.
        request.method = 1;
        request.send(new CookedResponseDelegate(responseCallback));
    }

    public static void fetchPlayerGroup(String leagueId, ResponseCallback responseCallback) {
        try {
            InputValidator.validate(leagueId);
        } catch (IllegalArgumentException e) {
            ApiErrors.notifyError(responseCallback, ErrorCode.INVALID_PARAMETER, null);
            return;
        }
        String leagueIdSegment = "/" + leagueId;
        SakashoRequest request = new SakashoRequest();
        // For league L1 the path is /v1/yami/leagues/L1/grades/players/@me/group.
        request.path = "/v1/yami/leagues" + leagueIdSegment + "/grades/players/@me/group";
        request.method = 0;
        request.send(new CookedResponseDelegate(responseCallback));
    }

    public static void fetchGradePlayers(String leagueId, ResponseCallback responseCallback) {
        try {
            InputValidator.validate(leagueId);
        } catch (IllegalArgumentException e) {
            ApiErrors.notifyError(responseCallback, ErrorCode.INVALID_PARAMETER, null);
            return;
        }
        String leagueIdSegment = "/" + leagueId;
        SakashoRequest request = new SakashoRequest();
        // Same as fetchPlayerGroup apart from the path, e.g.
        // /v1/yami/leagues/L1/grades/groups/players/@me.
        request.path = "/v1/yami/leagues" + leagueIdSegment + "/grades/groups/players/@me";
        request.method = 0;
        request.send(new CookedResponseDelegate(responseCallback));
    }

}
