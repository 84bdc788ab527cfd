package love.wuxin.chatgpt;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The rules that the chat rests on: reading the streamed lines and building the history. */
public class RulesTest {
    @Test
    public void onMessageJoinsDataLinesAndSkipsOthers() {
        json json = new json();
        assertEquals("ab", json.onMessage("data: {\"content\":\"a\"}\n: ping\n\ndata: {\"content\":\"b\"}"));
        // A broken line ends the reading with what came before it.
        assertEquals("a", json.onMessage("data: {\"content\":\"a\"}\ndata: {broken\ndata: {\"content\":\"b\"}"));
    }

    @Test
    public void historyHoldsEveryTurnAsJson() throws Exception {
        gpid gpid = new gpid();
        JSONObject first = new JSONObject(gpid.add("q1", "a1"));
        assertEquals(1, first.getJSONArray("chat").length());
        gpid.add("q2", "a \\\"2\\\"");
        JSONArray chat = new JSONObject(gpid.history()).getJSONArray("chat");
        assertEquals(2, chat.length());
        assertEquals("0", chat.getJSONObject(0).getString("id"));
        assertEquals("q1", chat.getJSONObject(0).getString("question"));
        assertEquals("1", chat.getJSONObject(1).getString("id"));
        assertEquals("a \"2\"", chat.getJSONObject(1).getString("answer"));
    }
}
