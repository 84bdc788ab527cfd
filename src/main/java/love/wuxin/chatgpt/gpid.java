package love.wuxin.chatgpt;

import java.util.Random;

public class gpid {
    http http = new http();
    String S="";
    int Y =0;
    int I =0;
    String KEY = "";
    int k=0;
    Random random = new Random();
    public String id(String question, String answer){
        if (k==0){
            for (int i=0;i<7;i++){
                int num = random.nextInt(10)+1;
                KEY = new StringBuffer().append(this.KEY).append(num).toString();
            }
            k=1;
        }
        if (Y==0){
            this.S=new StringBuffer().append("{\"id\":\"").append(I).append("\",\"question\":\"")
                    .append(question).append("\",\"answer\":\"").append(answer).append("\"},").toString();
            Y=1;
        }else {
            this.S=new StringBuffer().append(S).append(",{\"id\":\"").append(I).append("\",\"question\":\"")
                    .append(question).append("\",\"answer\":\"").append(answer).append("\"}").toString();
        }
        I++;
        StringBuffer sb = new StringBuffer();
        sb.append("{\"id\":\"").append(KEY).append("\",\"chat\":[").append(S).append("]}");
        return sb.toString().replace(",]", "]").replace(",,", ",");
    }


    public String idi() {
        StringBuffer sb = new StringBuffer();
        sb.append("{\"id\":\"0711830\",\"chat\":[").append(S).append("]}");
        return sb.toString().replace(",]", "]").replace(",,", ",");
    }
}
