// Part of the stand-in for the app's API server, which can't be had here (see ApiServer): in memory, no canned answers.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the app's API server (see ApiServer): the address book of user.address.AddressApi
 * and the region list of choosearea.AreaApi.
 *
 * Addresses belong to the logged-in user (userId + token of a stored user, as params or cookies;
 * without them 11001, with a stale token 11002) and are kept per server. An address is
 * {"addressId","addressType","title","name","phone","province","city","district","address"}.
 * "/api/address/list" answers the asker's own addresses, oldest first, those of the addressType
 * param only when it is above 0. Update and delete find the address by addressId among the
 * asker's own; update keeps its addressType.
 *
 * "/api/common/arealist" answers the children [{"id","areaname"}] of the parentId param (0 = the
 * provinces) from a small region tree with six-digit codes: a province's cities sit under it, a
 * city's districts under the city; a municipality's districts sit under its id + 100 (110000 ->
 * 110100), Hong Kong's and Macao's directly under their ids, as ChooseAreaActivity asks for them.
 */
public class AddressRoutes {
    public static final String PATH_ADDRESS_ADD = "/api/address/add";
    public static final String PATH_ADDRESS_DELETE = "/api/address/delete";
    public static final String PATH_ADDRESS_LIST = "/api/address/list";
    public static final String PATH_ADDRESS_UPDATE = "/api/address/update";
    public static final String PATH_AREA_LIST = "/api/common/arealist";

    /** The region tree: parent id -> its children {id, name} in order. */
    private static final Map<Integer, List<Object[]>> AREAS = new LinkedHashMap<>();

    static {
        area(0, 110000, "北京市");
        area(0, 330000, "浙江省");
        area(0, 440000, "广东省");
        area(0, 810000, "香港特别行政区");
        area(110100, 110101, "东城区");
        area(110100, 110105, "朝阳区");
        area(110100, 110108, "海淀区");
        area(330000, 330100, "杭州市");
        area(330000, 330200, "宁波市");
        area(330100, 330102, "上城区");
        area(330100, 330106, "西湖区");
        area(330200, 330203, "海曙区");
        area(440000, 440100, "广州市");
        area(440000, 440300, "深圳市");
        area(440100, 440106, "天河区");
        area(440100, 440111, "白云区");
        area(440300, 440304, "福田区");
        area(440300, 440305, "南山区");
        area(810000, 810001, "中西区");
        area(810000, 810002, "湾仔区");
    }

    private static final Map<ApiServer, AddressRoutes> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    private final ApiServer server;
    /** Every stored address with its owner's userId under "userId" (not sent), oldest first. */
    private final List<Map<String, Object>> addresses = Collections.synchronizedList(new ArrayList<>());
    private final AtomicLong nextAddressId = new AtomicLong(1);

    private AddressRoutes(ApiServer server) {
        this.server = server;
    }

    static void install(ApiServer server) {
        AddressRoutes routes = new AddressRoutes(server);
        STATES.put(server, routes);
        server.route(PATH_ADDRESS_ADD, routes::add);
        server.route(PATH_ADDRESS_DELETE, routes::delete);
        server.route(PATH_ADDRESS_LIST, routes::list);
        server.route(PATH_ADDRESS_UPDATE, routes::update);
        server.route(PATH_AREA_LIST, AddressRoutes::areaList);
    }

    /** The address routes of server. */
    public static AddressRoutes of(ApiServer server) {
        return STATES.get(server);
    }

    /* ---- read (for tests) ---- */

    /** The addresses userId owns, oldest first, as the list sends them. */
    public List<Map<String, Object>> addressesOf(String userId) {
        List<Map<String, Object>> own = new ArrayList<>();
        synchronized (addresses) {
            for (Map<String, Object> entry : addresses) {
                if (userId.equals(entry.get("userId"))) {
                    own.add(sent(entry));
                }
            }
        }
        return own;
    }

    /* ---- endpoints ---- */

    private ApiServer.Reply add(ApiServer.Request request) {
        User user = server.loggedIn(request);
        if (user == null) {
            return ApiServer.loginError(request);
        }
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("userId", user.userId);
        entry.put("addressId", "" + nextAddressId.getAndIncrement());
        entry.put("addressType", request.param("addressType").isEmpty() ? 1 : Integer.parseInt(request.param("addressType")));
        fill(entry, request);
        addresses.add(entry);
        return new ApiServer.Reply(ApiServer.CODE_OK, "地址已添加", sent(entry), null);
    }

    private ApiServer.Reply update(ApiServer.Request request) {
        User user = server.loggedIn(request);
        if (user == null) {
            return ApiServer.loginError(request);
        }
        Map<String, Object> entry = own(user, request.param("addressId"));
        if (entry == null) {
            return ApiServer.Reply.error(ApiServer.CODE_ERROR, "地址不存在");
        }
        fill(entry, request);
        return new ApiServer.Reply(ApiServer.CODE_OK, "地址已更新", sent(entry), null);
    }

    private ApiServer.Reply delete(ApiServer.Request request) {
        User user = server.loggedIn(request);
        if (user == null) {
            return ApiServer.loginError(request);
        }
        Map<String, Object> entry = own(user, request.param("addressId"));
        if (entry == null) {
            return ApiServer.Reply.error(ApiServer.CODE_ERROR, "地址不存在");
        }
        addresses.remove(entry);
        return new ApiServer.Reply(ApiServer.CODE_OK, "地址已删除", null, null);
    }

    private ApiServer.Reply list(ApiServer.Request request) {
        User user = server.loggedIn(request);
        if (user == null) {
            return ApiServer.loginError(request);
        }
        int type = request.param("addressType").isEmpty() ? 0 : Integer.parseInt(request.param("addressType"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> entry : addressesOf(user.userId)) {
            if (type <= 0 || type == (int) entry.get("addressType")) {
                list.add(entry);
            }
        }
        return ApiServer.Reply.ok(list);
    }

    private static ApiServer.Reply areaList(ApiServer.Request request) {
        int parentId = request.param("parentId").isEmpty() ? 0 : Integer.parseInt(request.param("parentId"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object[] child : AREAS.getOrDefault(parentId, Collections.emptyList())) {
            Map<String, Object> area = new LinkedHashMap<>();
            area.put("id", child[0]);
            area.put("areaname", child[1]);
            list.add(area);
        }
        return ApiServer.Reply.ok(list);
    }

    /* ---- plumbing ---- */

    private static void area(int parentId, int id, String name) {
        AREAS.computeIfAbsent(parentId, k -> new ArrayList<>()).add(new Object[]{id, name});
    }

    /** The fields the app sends with add and update. */
    private static void fill(Map<String, Object> entry, ApiServer.Request request) {
        for (String field : new String[]{"title", "name", "phone", "province", "city", "district", "address"}) {
            entry.put(field, request.param(field));
        }
    }

    /** A copy without the owner. */
    private static Map<String, Object> sent(Map<String, Object> entry) {
        Map<String, Object> copy = new LinkedHashMap<>(entry);
        copy.remove("userId");
        return copy;
    }

    /** user's stored address with addressId, else null. */
    private Map<String, Object> own(User user, String addressId) {
        synchronized (addresses) {
            for (Map<String, Object> entry : addresses) {
                if (user.userId.equals(entry.get("userId")) && addressId.equals(entry.get("addressId"))) {
                    return entry;
                }
            }
        }
        return null;
    }
}
