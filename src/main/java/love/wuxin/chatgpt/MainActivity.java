/*
 * Runs a chat screen: the send button adds the typed text as a bubble, then a reply bubble whose
 * creation starts a background request. That request streams its answer line by line, handing each
 * line to the UI thread to extend the newest reply text. It then stores the escaped
 * question/answer pair in gpid and records the full reply for that bubble's Copy tab. The fields
 * turns, idle, stop, msgs, text, replies and historyResult are shared by the click handlers, the
 * worker thread and the UI-thread runnables. The textView field always points at the most recently
 * built message's text view.
 */
package love.wuxin.chatgpt;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity{
    shape shape = new shape();
    http http = new http();
    json json = new json();
    gpid gpid = new gpid();
    chat chat = new chat();
    menu menu = new menu();
    openqun openqun = new openqun();
    private TextView textView;
    /**
     * Count of finished replies, which is also the index the next reply gets in replies; each Copy
     * tab captures it when its bubble is built.
     */
    int turns=0;
    /**
     * Text streamed so far for the reply in progress; every send-button click clears it and
     * MessageUpdateTask grows it.
     */
    String msgs ="";
    /**
     * Question sent by the next request; each send replaces it with the typed input.
     */
    String text ="你好,你是谁";
    /**
     * Result of the last history post; it is only checked when turns is nonzero.
     */
    String historyResult="";
    /**
     * Set to 1 by a Stop click; the read loop in get ends when it sees 1.
     */
    int stop =0;
    /**
     * 1 while no request runs, 0 from a send until ChatReplyUpdater finishes, so a click in that
     * window acts as Stop.
     */
    int idle =1;
    /**
     * Full reply texts in completion order, looked up by the turn each Copy tab stored.
     */
    List<String> replies = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //版本更新检测
        new Thread(new VersionCheckTask()).start();

        Button btn = findViewById(R.id.button);
        ScrollView hd = findViewById(R.id.hd);//获取到底部

        // Starts the button in the colour used for empty input; InputTextWatcher switches it as
        // the text changes.
        btn.setBackground(shape.getShape("#4D94FF", "#00000000", 5, 50));
        EditText srk = findViewById(R.id.srk);
        LinearLayout chatContainer = findViewById(R.id.chatContainer);



        TextView mymenu = findViewById(R.id.mymenu);//menu
        mymenu.setOnClickListener(new MenuClickListener());

        srk.addTextChangedListener(new InputTextWatcher(srk, btn));

        btn.setOnClickListener(new SendClickListener(btn,hd,srk,chatContainer));
    }
    /**
     * Runs off the UI thread because it makes a network call; if the fetched text differs in any
     * way from openqun.ver's value, it calls openqun.gx with a prompt and a link.
     */
    class VersionCheckTask implements Runnable{
        @Override
        public void run() {
            String cloudVersionString = http.get("https://update.example/chat/gpt.txt");
            String localVersionString = openqun.ver(MainActivity.this);
            if(!cloudVersionString.equals(localVersionString)){
                openqun.gx(MainActivity.this,"版本有更新，是否前往？\n密码6666", "https://download.example/share");
            }

        }

    }
    class MenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            menu.left(MainActivity.this);

        }
    }
    /**
     * After an edit that leaves text in the field, afterTextChanged picks the second colour; when
     * the field becomes empty, onTextChanged restores the first.
     */
    class InputTextWatcher implements TextWatcher{
        private EditText srk;
        private Button btn;
        InputTextWatcher(EditText srk, Button btn){
            this.srk = srk;
            this.btn = btn;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (srk.getText().toString().equals("")){
                btn.setBackground(shape.getShape("#4D94FF", "#00000000", 5, 50));

            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!s.toString().equals("")){
                btn.setBackground(shape.getShape("#6200EE", "#00000000", 5, 50));
            }

        }
    }
    class SendClickListener implements View.OnClickListener{
        private Button btn;
        private ScrollView hd;
        private EditText srk;
        private LinearLayout chatContainer;
        SendClickListener(Button btn , ScrollView hd , EditText srk ,LinearLayout chatContainer){
            this.btn = btn;
            this.hd = hd;
            this.srk = srk;
            this.chatContainer = chatContainer;
        }

        @Override
        public void onClick(View view) {
            // Clears the streamed text first so the next reply starts empty; this also runs on a
            // Stop click.
            msgs="";
            // While a request runs (idle 0), this click is Stop: it raises stop so get's read loop
            // ends, and returns without sending.
            if (idle==0){
                stop=1;
                idle=1;
                btn.setText("发送");
                return;
            }
            hd.scrollTo(0,hd.getHeight());
            String input = srk.getText().toString();
            // Sends only non-empty input and only while stop is 0; after a Stop, stop stays 1
            // until ChatReplyUpdater resets it, so sends are ignored until the cut-off request
            // finishes.
            if (!input.isEmpty()&&stop==0){
                createNewMessageLayout(chatContainer,"我",input,0);
                // text must be set before the reply bubble is built, because building it starts
                // the worker thread that reads text.
                text= input;
                srk.setText("");
                createNewMessageLayout(chatContainer,"别人","",1);
                btn.setText("Stop");
                idle=0;
                stop=0;
            }
        }
    }
    /**
     * Nests layouts: main holds row, row holds the avatar then the bubble, and the bubble holds
     * the text (wrapped in replyBox for non-zero kinds) plus copyRow; kind 1 shows a placeholder
     * and starts a request, and kind 0 shows message directly.
     */
    public void createNewMessageLayout(LinearLayout chatContainer,String name,String message,int kind) {
        // Captured now so this bubble's Copy tab indexes the reply this turn will add to replies.
        int turn=turns;
        LinearLayout main = new LinearLayout(this);
        main.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bubble = new LinearLayout(this);
        bubble.setOrientation(LinearLayout.VERTICAL);
        LinearLayout copyRow = new LinearLayout(this);
        copyRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout replyBox = new LinearLayout(this);
        replyBox.setOrientation(LinearLayout.HORIZONTAL);
        Button sendButton = findViewById(R.id.button);
        replyBox.setBackground(shape.getShape("#D1D0CE", "#00000000", 5, 20));
        copyRow.setGravity(Gravity.RIGHT);
//采用TextView
        textView = new TextView(this);
        // Width of the whole display in pixels; the text is capped at 85% of it, so 1080 px gives
        // a 918 px maximum.
        int maxWidth = Resources.getSystem().getDisplayMetrics().widthPixels;


        if (kind==1){
            row.setGravity(Gravity.LEFT);
            bubble.setBackground(shape.getShape("#FFFFFF", "#00000000", 5, 20));

        }else{
            bubble.setGravity(Gravity.RIGHT);
            bubble.setBackground(shape.getShape("#11B767", "#00000000", 5, 20));

        }

        textView.setMaxWidth((int)(maxWidth*0.85));
        textView.setTextSize(15);
        textView.setPadding(10, 10, 10, 10);
        textView.setTextIsSelectable(true); // 设置TextView内容可选复制
        // textView must point at this bubble before the thread starts, since MessageUpdateTask and
        // ChatReplyUpdater write to whatever textView holds when they run.
        if (kind==1){
            textView.setText("正在获取");
            new Thread(new ChatRequestTask(sendButton)).start();
        }else {
            textView.setText(message);
        }
        TextView copyTab =new TextView(this);
        copyTab.setOnClickListener(new CopyClickListener(turn));
        copyTab.setText("Copy");
        copyTab.setTextSize(15);
        copyTab.setBackground(shape.getShape("#0FA37F", "#00000000",0, 20));
        // Only non-zero kinds get the grey replyBox and the Copy tab; for kind 0, copyRow is still
        // added below but stays empty.
        if (kind!=0){
            replyBox.addView(textView);
            bubble.addView(replyBox);
            copyRow.addView(copyTab);
        } else{
            bubble.addView(textView);
        }

        textView.setTextColor(Color.BLACK);
        ImageView imageView = new ImageView(this);
        if (name.equals("我")){
            Bitmap bitmap = shape.getpicshape(BitmapFactory.decodeResource(getResources(), R.drawable.im), 75, 75, 10);
            imageView.setImageBitmap(bitmap);

        }else {
            Bitmap bitmap = shape.getpicshape(BitmapFactory.decodeResource(getResources(), R.drawable.ta), 75, 75, 10);
            imageView.setImageBitmap(bitmap);
        }
        // row is still empty here, so both branches put the avatar at index 0, ahead of the bubble
        // added next.
        if (name.equals("我")){
            row.addView(imageView);}else{
            row.addView(imageView,0);
        }
        row.setPadding(15, 15, 15, 15);
        row.addView(bubble);
        // Added after the text, so the Copy tab sits below it inside the bubble.
        bubble.addView(copyRow);
        main.addView(row);
        chatContainer.addView(main);
    }
    class CopyClickListener implements View.OnClickListener{
        int turn;
        CopyClickListener(int turn){
            this.turn = turn;
        }
        @Override
        public void onClick(View view) {

            // A reply is added only when its request finishes, so a tab clicked earlier finds turn
            // equal to replies.size() and does nothing.
            if (turn>=replies.size()){
                return;
            }
            // chat.fz copies on its own thread, and the toast is posted to the UI thread.
            chat.fz(replies.get(turn), MainActivity.this);
            runOnUiThread(new CopyToastTask());

        }
        class CopyToastTask implements Runnable{
            @Override
            public void run() {
                Toast.makeText(getApplication(), "复制成功", Toast.LENGTH_SHORT).show();
            }
        }


    }
    class ChatRequestTask implements Runnable{
        private Button sendButton;
        ChatRequestTask(Button sendButton){
            this.sendButton = sendButton;
        }
        @Override
        public void run() {
            // From the second turn on, it first posts the stored history, passed through http.url
            // as the data field; the result lands in historyResult for ChatReplyUpdater to check.
            if (turns!=0){
                String body = "data="+http.url(gpid.history());
                historyResult=http.post("http://203.0.113.10/chat.php",body, "PHPSESSID=YOUR_PHPSESSID; Hm_lvt_YOUR_SITE_ID=730103; Hm_lpvt_YOUR_SITE_ID=123456");
            }
            String cookies = "PHPSESSID=YOUR_PHPSESSID; Hm_lvt_YOUR_SITE_ID=730103; Hm_lpvt_YOUR_SITE_ID=123456";
            String urls = "http://203.0.113.10/chat.php" + "?q=" + http.url(text);
            // get streams the body to the screen line by line and also returns all of it, with
            // lines joined by newlines.
            String response = get(urls,cookies);
            String reply = json.onMessage(response);
            // Backslashes are escaped first, then quotes, then newlines, so gpid can place the
            // text inside JSON string literals; for example a"b becomes a\"b. Doing backslashes
            // later would double the escapes just added.
            String answer=reply.replace("\\", "\\\\").replace("\"", "\\\"").replaceAll("\n", "\\\\n");
            String question=text.replace("\\", "\\\\").replace("\"", "\\\"").replaceAll("\n", "\\\\n");
            gpid.add(question,answer);
            // The view is updated through runOnUiThread because this runs on the worker thread.
            runOnUiThread(new ChatReplyUpdater(reply,sendButton));

        }
        class ChatReplyUpdater implements Runnable {
            private String reply;
            private Button sendButton;
            ChatReplyUpdater(String reply,Button sendButton){
                this.reply = reply;
                this.sendButton = sendButton;
            }

            @Override
            public void run() {
                // Lands at index turns, matching the turn this bubble's Copy tab captured.
                replies.add(reply);
                // From the second turn on, any history result other than "success" replaces the
                // reply text with an error line followed by the history JSON.
                if (!"success".equals(historyResult)&&turns!=0){
                    textView.setText("错误\n"+gpid.history());
                    sendButton.setText("发送");

                }else{
                    sendButton.setText("发送");}
                // Resetting idle and stop here re-enables sending, including after a Stop.
                turns=turns+1;
                idle=1;
                stop=0;
            }
        }
    }


    // 返回从输入URL网页获取的文本结果：String(UTF-8)
    public String get(String serverUrl,String cookies)
    {
        // Gathers every line with a newline appended, and passes each line to xiugai as it arrives
        // so the screen updates while streaming.
        StringBuffer contentWeb = new StringBuffer();
        InputStreamReader reader = null;
        try {
            // Any exception, including a 20-second timeout, is printed, and whatever was read so
            // far is returned; if nothing was read, the result is empty.
            URL url = new URL(serverUrl);
            //得到连接对象
            URLConnection connection = url.openConnection();
            //设置Cookie
            connection.setRequestProperty("Cookie", cookies);
            //设置连接超时为20秒
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            // 获得字符输入流
            reader = new InputStreamReader(connection.getInputStream(), "utf-8");
            BufferedReader br = new BufferedReader(reader);
            String temp;
            // 一行一行地读取网页数据，停止时中断
            while ((temp = br.readLine()) != null && stop !=1) {
                contentWeb.append(temp + "\n"); // 因为可能是完整的数据，要保留格式
                xiugai(temp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            if(reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // 返回网页数据
        String webContent ;
        // Drops the newline added after the last line, so lines a and b give "a\nb".
        if (contentWeb.length()==0){
            webContent = contentWeb.toString() ;
        }else {
            contentWeb.delete(contentWeb.length()-1,contentWeb.length());
            webContent = contentWeb.toString() ;
        }
        return webContent;
    }
    public void xiugai(String temp) {
        // get runs on ChatRequestTask's thread, and views may only change on the UI thread, so the
        // update is posted there.
        runOnUiThread(new MessageUpdateTask(temp));
    }
    class MessageUpdateTask implements Runnable {
        private String temp;

        MessageUpdateTask(String temp) {
            this.temp = temp;
        }

        @Override
        public void run() {
            // Each line goes through json.onMessage on its own; a piece starting with three
            // backticks has every backtick triple removed before it is appended, and the view
            // always shows the whole of msgs.
            String msg = json.onMessage(temp);
            if (msg.startsWith("```")) {
                msg = msg.replace("```", "");
                msgs += msg;
            } else {
                msgs += msg;
            }
            textView.setText(msgs);
        }


    }



}
