// Part of the stand-in back end (see StandInServer): the judicial cases of the Me tab's 最新法治专栏.
//
// rights/case/cities (GET): "0001" with "model" [{city}]: "全国范围内" (nationwide) and then each city of the cases held.
// rights/case/city_case (GET, city): "0001" with "model" the cases of that city, [{caseNo, city, court, label, url}],
// or every case for "全国范围内". The cases are data a test puts in BackEnd.cases.
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Cases {

    static final String NATIONWIDE = "全国范围内";

    private final BackEnd backEnd;

    private Cases(BackEnd backEnd) {
        this.backEnd = backEnd;
    }

    static void register(StandInServer server) {
        Cases group = new Cases(server.backEnd);
        server.route("rights/case/cities", group::cities);
        server.route("rights/case/city_case", group::cityCases);
    }

    private List<Map<String, String>> all() {
        synchronized (backEnd.cases) {
            return new ArrayList<>(backEnd.cases);
        }
    }

    private static Reply model(JSONArray model) {
        JSONObject body = new JSONObject();
        body.put("code", "0001");
        body.put("message", "成功");
        body.put("model", model);
        return Reply.json(body);
    }

    private Reply cities(Call call) {
        Set<String> cities = new LinkedHashSet<>();
        cities.add(NATIONWIDE);
        all().forEach(item -> cities.add(item.get("city")));
        JSONArray model = new JSONArray();
        for (String city : cities) {
            JSONObject item = new JSONObject();
            item.put("city", city);
            model.add(item);
        }
        return model(model);
    }

    private Reply cityCases(Call call) {
        String city = call.param("city");
        JSONArray model = new JSONArray();
        for (Map<String, String> item : all()) {
            if (NATIONWIDE.equals(city) || item.get("city").equals(city)) {
                model.add(new JSONObject(new java.util.HashMap<>(item)));
            }
        }
        return model(model);
    }
}
