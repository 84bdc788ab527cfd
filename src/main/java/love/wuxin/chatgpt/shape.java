/*
 * Static drawing helpers. getShape builds a bordered, rounded rectangle drawable, and getpicshape
 * draws a bitmap stretched to w×h into a new bitmap with rounded, transparent corners.
 */
package love.wuxin.chatgpt;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;

public class shape {
    //获取矩形
    //shape.getShape(bgcolor, bccolor, bcwidth, bcrou);
    //bgcolor 背景色
    //bccolor 边框色
    //bcwidth 边框宽度
    //bcrou   边框圆角
    public static GradientDrawable getShape(String bgcolor, String bccolor, int bcwidth, int bcrou) {
        // parseColor accepts #RRGGBB or #AARRGGBB and throws IllegalArgumentException otherwise.
        // The stroke width and corner radius are in pixels. The 10 px padding on every side is
        // reported to views that use this drawable as a background.
        GradientDrawable gradientdrawable = new GradientDrawable();
        gradientdrawable.setColor(Color.parseColor(bgcolor));
        gradientdrawable.setStroke(bcwidth, Color.parseColor(bccolor));
        gradientdrawable.setCornerRadius(bcrou);
        gradientdrawable.setAlpha(255);
        gradientdrawable.setShape(GradientDrawable.RECTANGLE);
        gradientdrawable.setPadding(10,10,10,10);
        return gradientdrawable;
    }
    //获取圆角图片
    //shape.getpicshape(pic, w, h, corner)
    //pic     图片对象
    //w       宽度
    //h       高度
    //corner  圆角
    public static Bitmap getpicshape(Bitmap bitmap, int w, int h, int corner) {
        // The scales stretch rather than crop. For example, a 200×100 bitmap with w=h=100 gets 0.5
        // horizontally and 1.0 vertically.
        float widthScale = w * 1f / bitmap.getWidth();
        float heightScale = h * 1f / bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setScale(widthScale, heightScale);
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapShader.setLocalMatrix(matrix);
        // ARGB_8888 keeps an alpha channel, so pixels outside the rounded rectangle stay
        // transparent.
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(bitmapShader);
        RectF rect = new RectF(0, 0, w, h);
        // The same corner value is used as both the x and y radius, giving circular corners.
        canvas.drawRoundRect(rect, corner, corner, paint);
        return output;
    }
}
