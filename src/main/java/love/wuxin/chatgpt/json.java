/*
 * Extracts text from an event stream. Each line starting with "data: " is parsed as a JSON object
 * and its content field is appended; other lines are skipped.
 */
package love.wuxin.chatgpt;

import org.json.JSONException;
import org.json.JSONObject;

public class json {
    public String onMessage(String data) {
        String msg = "";
        try {
            String[] responses = data.split("\n");
            for (int i = 0; i < responses.length; i++) {
                String response = responses[i];
                if (response.startsWith("data: ")) {
                    // Skips the six characters of the prefix.
                    String jsonStr = response.substring(6);
                    JSONObject responseObj = new JSONObject(jsonStr);
                    // optString gives an empty string when content is absent.
                    String content = responseObj.optString("content");
                    msg += content;
                }
            }
        } catch (JSONException e) {
            // A malformed line stops the loop, but the content gathered before it is still
            // returned.
            e.printStackTrace();
        }
        return msg;
    }

}
