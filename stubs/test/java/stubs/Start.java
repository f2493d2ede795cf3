package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NativeActivity;
import android.content.Context;
import android.content.Intent;
import com.calvotor.sdk.lib.fb.Facebook;
import com.calvotor.sonic.transformed.JavaAccessorJNI;
import com.soldanor.client.android.eventsdk.EventAPI;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import stubs.engine.Engine;
import stubs.server.AgentServer;
import stubs.server.EventServer;
import stubs.server.InviteServer;
import stubs.server.StandInServer;

/**
 * The game's start under Robolectric (README: mvn -B -q test -Dtest=Start): starts the stand-in
 * server, launches the launcher activity with the launcher intent, makes the engine's first calls
 * and prints what happened.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        AgentServer.install(server);
        EventServer.install(server);
        InviteServer.install(server).campaign("welcome", "CLIENT", "SMS", "EMAIL", "FACEBOOK", "TWITTER");
        Facebook.addUser("1", "Player", true); // the device's Facebook account, for a login's "me" lookup
        Context context = RuntimeEnvironment.getApplication();
        // A fresh install: installed now, not in 1970 as Robolectric reports, so the VIP check holds.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .firstInstallTime = System.currentTimeMillis();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> main =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> game = Robolectric.buildActivity(main, launch).setup();
        Activity activity = game.get();
        System.out.println("start: " + main.getName() + " created and resumed: " + !activity.isFinishing());

        // The engine's first calls at boot.
        JavaAccessorJNI.Medio_Init("racing:events", (NativeActivity) activity);
        JavaAccessorJNI.Medio_Start((NativeActivity) activity);
        ShadowLooper.idleMainLooper();
        System.out.println("start: Medio_Init and Medio_Start made; session " + EventAPI.getSessionId());

        System.out.println("start: the engine received " + Engine.calls());
    }
}
