package testsupport;

import android.os.SystemClock;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import java.lang.reflect.Field;
import java.util.Collection;

import org.junit.rules.ExternalResource;

import standin.StandInServer;

/**
 * Each test as a fresh start of the app: the app's static state as a new process has it, the
 * stand-in servers on a free local port with the setting that points the app at them, the device's
 * clock at the real time, and the host setting that lets an activity embed another
 * (LocalActivityManager) under Robolectric.
 */
public class AppProcess extends ExternalResource {

    public StandInServer server;

    @Override
    protected void before() throws Exception {
        // Port 0 takes a free port. The property is set before anything in the app reads the
        // server address.
        server = StandInServer.start(0);
        System.setProperty("sophia.server", "http://127.0.0.1:" + server.port());
        // Static fields keep their values from one test to the next within a Robolectric sandbox.
        // The singletons and screen caches are therefore reset by reflection, as a new process
        // would have them.
        setStatic("app.connection.AppState", "ourInstance", null);
        setStatic("app.download.DownloadQueue", "instance", null);
        ((Collection<?>) getStatic("app.download.DownloadQueue", "queue")).clear();
        setStatic("app.connection.VolleyConnection", "tokenRestarting", false);
        setStatic("app.connection.VolleyConnection", "requestQueue", null);
        for (String screen : new String[]{"Boletim.boletins", "XBoletim.boletins", "FichaFinanceira.fichas",
                "Ocorrencias.ocorrencias", "Notas.notas"}) {
            String[] parts = screen.split("\\.");
            setStatic("com.solranor.sophiaPadrao." + parts[0], parts[1], null);
        }
        // Host's activity stack is static too and would otherwise carry over the previous test's
        // activities.
        Host.stack.clear();
        // Robolectric's clock starts at a fixed time. Setting it to now keeps comparisons against
        // System.currentTimeMillis meaningful, such as with stored update dates.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        setStatic(Flags.class.getName(), "FEATURE_FLAGS", flags);
    }

    @Override
    protected void after() {
        server.stop();
    }

    private static Field field(String type, String name) throws Exception {
        // getDeclaredField looks only in the named class. A renamed or missing field fails every
        // test in before().
        Field field = Class.forName(type).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Object getStatic(String type, String name) throws Exception {
        return field(type, name).get(null);
    }

    private static void setStatic(String type, String name, Object value) throws Exception {
        field(type, name).set(null, value);
    }
}
