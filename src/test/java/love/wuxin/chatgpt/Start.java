package love.wuxin.chatgpt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import standin.StandIn;

/**
 * The start: runs the app with Robolectric as its Android host and the stand-in of stubs/ as its
 * servers. It asks each message of -Dsay (split at |), prints every chat bubble in order and saves
 * the screen as target/chat.png. Not one of the tests: run it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        String installed = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName;
        try (StandIn standIn = new StandIn(installed)) {
            MainActivity activity = Host.launch();
            for (String message : System.getProperty("say", "你好,你是谁").split("\\|")) {
                Host.ask(activity, message);
            }
            ViewGroup chat = activity.findViewById(R.id.chatContainer);
            for (int k = 0; k < chat.getChildCount(); k++) {
                System.out.println((k % 2 == 0 ? "我: " : "答: ") + Host.text(chat.getChildAt(k)));
            }
            View screen = activity.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            try (OutputStream out = new FileOutputStream("target/chat.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: target/chat.png");
        }
    }
}
