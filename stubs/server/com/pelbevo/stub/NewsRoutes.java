package com.pelbevo.stub;

import static com.pelbevo.stub.StubServer.BASE;
import static com.pelbevo.stub.StubServer.city;
import static com.pelbevo.stub.StubServer.ok;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the server replacement: the news and brand-service lists and the driving-school list.
 * News ("news" in city.json) and brand services ("brands") are lists of articles by kind, newest
 * first, each answered at iWeixin/anon/GovernmentInfo/&lt;kind&gt;/query.do; the school list is
 * "drivingSchools".
 */
final class NewsRoutes {

    private NewsRoutes() {
    }

    static void register() {
        try {
            articles();
        } catch (Exception e) {
            throw new IllegalStateException("city.json: news, brands", e);
        }
        StubServer.ROUTES.put("/lxs/json/getDrivingSchool.do", request -> ok(city().getJSONArray("drivingSchools")));
    }

    private static void articles() throws Exception {
        for (String group : new String[] {"news", "brands"}) {
            for (Iterator<String> kinds = city().getJSONObject(group).keys(); kinds.hasNext();) {
                final String kind = kinds.next();
                final JSONArray articles = city().getJSONObject(group).getJSONArray(kind);
                StubServer.ROUTES.put("/iWeixin/anon/GovernmentInfo/" + kind + "/query.do",
                        request -> page(kind, articles, request));
            }
        }
    }

    /**
     * One page of articles: PageIndex counts pages from 0, PageSize rows each; nextFlag "Y" while
     * rows remain after this page. The first page also carries the banner (the articles marked top).
     */
    private static JSONObject page(String kind, JSONArray articles, StubServer.Request request) throws Exception {
        int size = request.get("PageSize").isEmpty() ? 10 : Integer.parseInt(request.get("PageSize"));
        int index = request.get("PageIndex").isEmpty() ? 0 : Integer.parseInt(request.get("PageIndex"));
        JSONArray rows = new JSONArray();
        for (int i = index * size; i < Math.min(articles.length(), (index + 1) * size); i++) {
            JSONObject a = articles.getJSONObject(i);
            rows.put(new JSONObject().put("id", a.getString("id")).put("title", a.getString("title"))
                    .put("url", link(kind, a)).put("image", BASE + "/img/news" + a.getString("id") + ".png")
                    .put("makeTime", a.getString("date")).put("visitNum", String.valueOf(a.getInt("visits"))));
        }
        JSONArray top = new JSONArray();
        for (int i = 0; index == 0 && i < articles.length(); i++) {
            JSONObject a = articles.getJSONObject(i);
            if (a.getBoolean("top")) {
                top.put(new JSONObject().put("title", a.getString("title")).put("url", link(kind, a))
                        .put("image", BASE + "/img/top" + a.getString("id") + ".png"));
            }
        }
        String next = (index + 1) * size < articles.length() ? "Y" : "N";
        return ok(new JSONObject().put("rows", rows).put("topInfoArr", top).put("nextFlag", next));
    }

    private static String link(String kind, JSONObject article) throws Exception {
        return BASE + "/page/news/" + kind + "/" + article.getString("id");
    }
}
