/*
 * Provides three network helpers. url percent-encodes a value as UTF-8 form data, post sends a
 * body with a Cookie header and returns the response as UTF-8 text, and get reads a page as UTF-8
 * text line by line. Failures are printed rather than thrown: post then returns null, and get
 * returns whatever it read, which may be empty.
 */
package love.wuxin.chatgpt;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class http {
    // 对指定值进行URL编码
    public String url(String url) {
        String encodedURL = "";
        try {
            // Null gives an empty string; otherwise a value such as "a b&c" becomes "a+b%26c".
            if (url == null) {
                encodedURL = "";
            } else {
                try {
                    encodedURL = URLEncoder.encode(url, "UTF-8"); // URL编码
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }

        } catch (Exception e) {
            encodedURL = "错误" + e;
        }
        return encodedURL;
    }
    public String post(String url, String data, String cookies) {
        try {
            URL url1 = new URL(url);
            URLConnection connection = url1.openConnection();

            // 设置请求为POST方式
            connection.setDoOutput(true);
            // setDoOutput(true) makes this a POST once the output stream is opened. The cookie
            // must be set before that stream is opened.
            connection.setRequestProperty("Cookie", cookies);
            // 发送POST数据
            OutputStream outputStream = connection.getOutputStream();
            // The body bytes use the platform default charset; the one caller here passes
            // URL-encoded ASCII.
            outputStream.write(data.getBytes());
            outputStream.close();

            // 读取返回数据
            InputStream inputStream = connection.getInputStream();
            // Collects the whole body in 1 KB chunks before decoding, so a multi-byte character
            // split across two chunks is still decoded correctly.
            byte[] buffer = new byte[1024];
            int length;
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            while ((length = inputStream.read(buffer)) != -1) {
                response.write(buffer, 0, length);
            }
            inputStream.close();
            return response.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, so callers get null.
        return null;
    }
    // 返回从输入URL网页获取的文本结果：String(UTF-8)
    public String get(String serverUrl) {
        StringBuffer contentWeb = new StringBuffer();// StringBuffer：String的增强版，它们的主要区别在于，String的内容无法修改，而StringBuffer的内容可以修改。
        InputStreamReader reader = null;
        try {
            URL url = new URL(serverUrl);
            //得到连接对象
            URLConnection connection = url.openConnection();
            // openConnection()
            //进行建立连接，返回一个抽象类URLConnection的子类HttpURLConnection，可以用父类接收，也可以用子类声明对象接收，两个都行。

            //设置连接超时为90秒
            connection.setConnectTimeout(90000);
            // 90-second limits, longer than the 20 seconds used by the streaming get in
            // MainActivity.
            connection.setReadTimeout(90000);
            // 获得字符输入流
            reader = new InputStreamReader(connection.getInputStream(), "utf-8");
            BufferedReader br = new BufferedReader(reader);
            String temp;
            // 一行一行地读取网页数据
            while ((temp = br.readLine()) != null) {
                contentWeb.append(temp + "\n"); // 因为可能是完整的数据，要保留格式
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
        if (contentWeb.length()==0){
            webContent = contentWeb.toString() ;
        }else {
            // Removes only the newline added after the last line; an empty result is returned
            // unchanged.
            contentWeb.delete(contentWeb.length()-1,contentWeb.length());
            webContent = contentWeb.toString() ;
        }
        return webContent;
    }

}
