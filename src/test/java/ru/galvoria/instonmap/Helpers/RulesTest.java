/*
 * Checks the parsing and ordering rules directly, with no server: Parsers, DateForm,
 * MapActivity.Stream and the Sort comparators. body wraps each JSON answer in a 200 Retrofit
 * Response. The parsers fill maps the caller passes in, so the tests send duplicates or call twice
 * to see which entry stays.
 */
package ru.galvoria.instonmap.Helpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;

import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedString;
import ru.galvoria.instonmap.Activities.MapActivity;
import ru.galvoria.instonmap.Models.InstPost;
import ru.galvoria.instonmap.Models.Notif;
import ru.galvoria.instonmap.Models.ServerPost;
import ru.galvoria.instonmap.Models.ShopInfo;
import ru.galvoria.instonmap.Sort.SortServer;
import ru.galvoria.instonmap.Sort.SortServerMaxToMin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on: parsing the answers, the order of the cards, the time-ago text. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * A 200 OK answer from api.example with no headers and json as its body, the form every
     * Parsers method here reads.
     */
    static Response body(String json) {
        return new Response("http://api.example/", 200, "OK", Collections.<Header>emptyList(), new TypedString(json));
    }

    /**
     * One Instagram media object at a fixed location by user anna; caption is spliced in raw, so
     * it must already be JSON, such as "null" or {"text":...}.
     */
    static String media(String id, String caption, int created) {
        return "{\"id\":\"" + id + "\",\"type\":\"image\",\"tags\":[],\"link\":\"https://instagram.com/p/" + id + "/\","
                + "\"location\":{\"latitude\":55.75,\"longitude\":37.61},\"caption\":" + caption + ","
                + "\"images\":{\"standard_resolution\":{\"url\":\"https://i/" + id + "\"},\"thumbnail\":{\"url\":\"https://t/" + id + "\"}},"
                + "\"created_time\":\"" + created + "\",\"user\":{\"username\":\"anna\",\"profile_picture\":\"https://p/anna\"}}";
    }

    @Test
    public void instagramPostsDropStoredAndSeenOnesAndKeepTheFirstCopy() {
        LinkedHashMap<String, InstPost> posts = new LinkedHashMap<>();
        LinkedHashMap<String, String> seen = new LinkedHashMap<>();
        // "seen" is the value here, under the key "s"; the media whose id is "seen" is the one
        // expected to be dropped.
        seen.put("s", "seen");
        String json = "{\"data\":[" + media("a", "null", 100) + "," + media("seen", "{\"text\":\" Hi \"}", 200) + ","
                + media("b", "{\"text\":\" Hi \"}", 300) + "," + media("a", "{\"text\":\"copy\"}", 400) + "]}";
        Parsers.getFromInstPosts(body(json), posts, seen);
        // Of four media only a and b remain, in arrival order; the second a, created 400 with
        // caption copy, is ignored.
        assertEquals(Arrays.asList("a", "b"), new ArrayList<>(posts.keySet()));
        // A null caption becomes "-", and " Hi " is trimmed to "Hi".
        assertEquals("-", posts.get("a").text);
        assertEquals("Hi", posts.get("b").text);
        assertEquals(300, posts.get("b").created);
        assertEquals("https://i/b", posts.get("b").image);
        assertEquals(55.75, posts.get("b").lat, 0);
        assertEquals("anna", posts.get("b").user);
        // a broken answer keeps what was there
        Parsers.getFromInstPosts(body("{\"data\":[{\"id\":\"c\"}]}"), posts, seen);
        // A media without its other fields adds nothing, so the map still holds two posts.
        assertEquals(2, posts.size());
    }

    @Test
    public void serverPostsAndEventsKeepAnEntryAlreadyStored() {
        LinkedHashMap<String, ServerPost> posts = new LinkedHashMap<>();
        String post = "{\"id_post_inst\":\"i1\",\"id\":7,\"type\":0,\"count_likes\":%d,\"lvl\":4,\"like_now_user\":1,"
                + "\"login_add_user\":\"bob\",\"body\":\"-\",\"image\":\"https://i/1\",\"lat\":1.5,\"lng\":2.5,\"id_add_user\":3,"
                + "\"link_inst\":\"https://l\",\"login_author_inst\":\"anna\",\"avatar_author_inst\":\"https://a\",\"created\":99}";
        Parsers.getFromServerPosts(body("[" + String.format(post, 5) + "]"), posts);
        Parsers.getFromServerPosts(body("[" + String.format(post, 6) + "]"), posts);
        ServerPost p = posts.get("i1");
        // The second answer, with 6 likes, has the same id_post_inst, so the stored post keeps its
        // 5 likes.
        assertEquals(5, p.count_likes);
        // JSON id is stored in id_server, and login_author_inst in login_inst.
        assertEquals(7, p.id_server);
        assertEquals(4, p.lvl);
        assertEquals("bob", p.login_add_user);
        assertEquals("anna", p.login_inst);

        LinkedHashMap<Integer, Notif> events = new LinkedHashMap<>();
        String event = "{\"type\":2,\"id\":4,\"lat\":3.5,\"lng\":4.5,\"text\":\"%s\",\"start\":1000,\"count_subs\":2}";
        Parsers.getFromNotifs(events, body("[" + String.format(event, "Jazz") + "," + String.format(event, "Rock") + "]"));
        // Events are keyed by id, so the second event with id 4, Rock, is dropped and Jazz stays.
        assertEquals(1, events.size());
        assertEquals("Jazz", events.get(4).text);
        assertEquals(2, events.get(4).type);
        assertEquals(3.5, events.get(4).lat, 0);
    }

    @Test
    public void shortAnswersAndTheirErrors() {
        // subs is true only for 1; an object with no array reads as false.
        assertTrue(Parsers.subs(body("[{\"subs\":1}]")));
        assertFalse(Parsers.subs(body("[{\"subs\":0}]")));
        assertFalse(Parsers.subs(body("{}")));
        assertTrue(Parsers.buy(body("[{\"status\":1}]")));
        assertFalse(Parsers.buy(body("[{\"status\":2}]")));
        assertEquals("addLike", Parsers.doLike(body("[{\"req\":\"addLike\"}]")));
        // A body that cannot be parsed gives null rather than an exception.
        assertNull(Parsers.doLike(body("oops")));
        ShopInfo shop = Parsers.shopInfo(body("[{\"balance\":30,\"price_one\":10,\"price_two\":50}]"));
        assertEquals(30, shop.balance);
        assertEquals(50, shop.price_two);
        // An empty array still gives a ShopInfo, with price_one at 0.
        assertEquals(0, Parsers.shopInfo(body("[]")).price_one);
    }

    @Test
    public void cardsComeNewestFirst() {
        LinkedHashMap<String, InstPost> stack = new LinkedHashMap<>();
        int[] created = {200, 500, 100, 300};
        for (int i = 0; i < created.length; i++) {
            InstPost p = new InstPost();
            p.id = "p" + i;
            p.created = created[i];
            stack.put(p.id, p);
        }
        // Stream.sort reorders the map itself, newest first: created 500, 300, 200, 100 gives p1,
        // p3, p0, p2.
        new MapActivity().new Stream().sort(stack);
        assertEquals(Arrays.asList("p1", "p3", "p0", "p2"), new ArrayList<>(stack.keySet()));

        ArrayList<ServerPost> cards = new ArrayList<>();
        for (int c : created) {
            ServerPost p = new ServerPost();
            p.created = c;
            cards.add(p);
        }
        // SortServer also puts the newest first, so 500 leads and 100 ends the list.
        Collections.sort(cards, new SortServer());
        assertEquals(500, cards.get(0).created);
        assertEquals(100, cards.get(3).created);
        // Neither card had lvl set, and the comparator reports a tie.
        assertEquals(0, new SortServerMaxToMin().compare(cards.get(0), cards.get(1))); // the same level
    }

    @Test
    public void timeAgoTextNamesTheLargestUnit() {
        // Epoch seconds, the unit in which the parsed created times are compared.
        long now = System.currentTimeMillis() / 1000;
        // 30 or 31, since the clock may tick between reading now and calling dateForm.
        assertTrue(DateForm.dateForm(String.valueOf(now - 30)).matches("3[01] сек"));
        // Each input sits a few seconds past a unit boundary and the count is rounded down, so 3
        // hours and 10 seconds reads as 3 ч.
        assertEquals("5 мин", DateForm.dateForm(String.valueOf(now - 5 * 60 - 10)));
        assertEquals("3 ч", DateForm.dateForm(String.valueOf(now - 3 * 3600 - 10)));
        assertEquals("2 д", DateForm.dateForm(String.valueOf(now - 2 * 86400 - 10)));
        // Years are built from 366-day steps so that leap days cannot lower the count; 2 and 6
        // take different year words, г and лет.
        assertEquals("2 г", DateForm.dateForm(String.valueOf(now - 2L * 366 * 86400)));
        assertEquals("6 лет", DateForm.dateForm(String.valueOf(now - 6L * 366 * 86400)));
        // a moment in the future reads as now
        assertEquals("0 сек", DateForm.dateForm(String.valueOf(now + 60)));
    }
}
