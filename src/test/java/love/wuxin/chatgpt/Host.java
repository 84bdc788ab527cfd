package love.wuxin.chatgpt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Android's part in running the app, as Robolectric plays it: shared by the tests and by Start. */
class Host {
    /** Starts the activity that the launcher starts for this package. */
    static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Runs the main looper until done holds, for ten seconds at the most. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Types the question into the field, taps the send button and waits until the reply has ended. */
    static void ask(final MainActivity activity, String question) throws InterruptedException {
        final int turn = activity.turns;
        ((TextView) activity.findViewById(R.id.srk)).setText(question);
        activity.findViewById(R.id.button).performClick();
        waitFor(() -> activity.turns > turn);
    }

    /** The text of the first TextView in or under view whose text is not "Copy", or null. */
    static String text(View view) {
        if (view instanceof TextView && !"Copy".contentEquals(((TextView) view).getText())) {
            return ((TextView) view).getText().toString();
        }
        for (int k = 0; view instanceof ViewGroup && k < ((ViewGroup) view).getChildCount(); k++) {
            String text = text(((ViewGroup) view).getChildAt(k));
            if (text != null) {
                return text;
            }
        }
        return null;
    }
}
