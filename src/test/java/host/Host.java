package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.cocos2dx.plugin.SDKWrapper;

import standin.ChannelServer;
import standin.StatsServer;

/** The host's part in runs and tests: lets the main looper and the network threads run, and starts what the app starts. */
public class Host {

    /** Runs the main looper for about ms milliseconds, so that answers from other threads arrive. */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A game as a new process would start it: the stand-in servers run, SDKWrapper's login flags are cleared. */
    public static void fresh() {
        StatsServer.start();
        ChannelServer.start();
        for (String flag : new String[]{"isInited", "isCalled", "mLogined", "isLogining"}) {
            ReflectionHelpers.setStaticField(SDKWrapper.class, flag, false);
        }
    }

    /** Runs the main looper until done holds, for at most ms milliseconds; says whether it holds. */
    public static boolean until(java.util.function.BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) settle(20);
        settle(100);
        return done.getAsBoolean();
    }

    /** Starts the activity that from asked to start, as Android would; null when it asked for none. */
    public static Activity follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) return null;
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
