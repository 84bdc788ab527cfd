/*
 * Keeps a conversation history as a hand-built JSON string. add appends one question/answer object
 * with a sequential id and returns the whole document under a random key, while history returns
 * the same entries under a fixed id. Callers pass already escaped text, since nothing is escaped
 * here.
 */
package love.wuxin.chatgpt;

import java.util.Random;

public class gpid {
    http http = new http();
    String entries="";
    int started =0;
    int nextId =0;
    String key = "";
    int keyMade=0;
    Random random = new Random();
    public String add(String question, String answer){
        // Made once, on the first add: seven numbers from 1 to 10 are appended, so a 10 adds two
        // characters.
        if (keyMade==0){
            for (int i=0;i<7;i++){
                int num = random.nextInt(10)+1;
                key = new StringBuffer().append(this.key).append(num).toString();
            }
            keyMade=1;
        }
        // The first entry ends with a comma and later ones start with one; the replace calls below
        // turn the resulting ",," and ",]" back into valid JSON.
        if (started==0){
            this.entries=new StringBuffer().append("{\"id\":\"").append(nextId).append("\",\"question\":\"")
                    .append(question).append("\",\"answer\":\"").append(answer).append("\"},").toString();
            started=1;
        }else {
            this.entries=new StringBuffer().append(entries).append(",{\"id\":\"").append(nextId).append("\",\"question\":\"")
                    .append(question).append("\",\"answer\":\"").append(answer).append("\"}").toString();
        }
        nextId++;
        StringBuffer sb = new StringBuffer();
        sb.append("{\"id\":\"").append(key).append("\",\"chat\":[").append(entries).append("]}");
        return sb.toString().replace(",]", "]").replace(",,", ",");
    }


    public String history() {
        StringBuffer sb = new StringBuffer();
        sb.append("{\"id\":\"0711830\",\"chat\":[").append(entries).append("]}");
        return sb.toString().replace(",]", "]").replace(",,", ",");
    }
}
