package com.pelrevex.ctm.muse;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pelrevex.ctm.muse.db.entity.Token;

import com.pelrevex.ctm.muse.db.model.FileModel;
import com.pelrevex.ctm.muse.db.model.FolderModel;
import com.pelrevex.ctm.muse.db.model.TokenModel;
import com.pelrevex.ctm.muse.event.BaseEvent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.MuseServer;

/* Each test gets the app as a new process would: Robolectric makes a new MuseApplication, this clears what the old one left in statics */
@RunWith(RobolectricTestRunner.class)
public abstract class MuseTestCase {

    protected static final String EMAIL = "demo@muse.example";
    protected static final String PASSWORD = "muse1234";

    @Before
    public void freshProcess() throws Exception {
        // The server is reset for every test, so accounts and tokens from one test never reach the
        // next.
        MuseServer.start();
        MuseServer.reset();
        // These singletons live in statics that outlive the old application. Nulling them makes
        // getInstance build them again for the new one.
        clearStatic(FileModel.class, "instance");
        clearStatic(FolderModel.class, "instance");
        clearStatic(TokenModel.class, "instance");
        // A new default bus means subscribers registered by earlier tests, such as Posted, get
        // nothing more.
        clearStatic(EventBus.class, "defaultInstance");
        // getFields sees only public fields. Primitives are skipped because setting them to null
        // throws.
        for (Field field : MuseApplication.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()) {
                field.set(null, null);
            }
        }
        // privacy is set here whether or not the loop reached it. uploads was nulled by the loop
        // and needs an empty list.
        MuseApplication.privacy = 0;
        MuseApplication.uploads = new ArrayList<>();
    }

    /* What a finished sign-in leaves: the token saved and in use, and the e-mail in the "CTM" preferences */
    protected static void signIn() throws Exception {
        Token token = new Token();
        token.setId(1);
        token.setToken(MuseServer.newToken(EMAIL));
        TokenModel.getInstance().createOrUpdate(token);
        // The app reads the token in use from this static, not from the database.
        MuseApplication.token = token.getToken();
        // commit writes at once, so the e-mail is there before any screen reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("CTM", Context.MODE_PRIVATE).edit().putString("USERMAIL", EMAIL).commit();
    }

    /* What the jobs post on the bus from now on, as a subscribing screen gets it */
    public static class Posted {
        /**
         * The bus may call onEvent from a job's thread while next iterates. Copy-on-write
         * iteration never throws on concurrent change.
         */
        private final List<BaseEvent> events = new CopyOnWriteArrayList<>();

        public void onEvent(BaseEvent event) {
            events.add(event);
        }

        /* Waits for the next event of that kind and takes it */
        public BaseEvent next(Class<? extends BaseEvent> kind) throws Exception {
            BaseEvent[] found = new BaseEvent[1];
            waitFor(kind.getSimpleName(), () -> {
                for (BaseEvent event : events) {
                    // remove is false if the event was already taken. Each call takes the earliest
                    // match and leaves events of other kinds in place.
                    if (kind.isInstance(event) && events.remove(event)) {
                        found[0] = event;
                        return true;
                    }
                }
                return false;
            });
            return found[0];
        }
    }

    protected static Posted listen() {
        Posted posted = new Posted();
        // Only events posted after this call are seen. The subscriber is never unregistered; the
        // next freshProcess drops the bus.
        EventBus.getDefault().register(posted);
        return posted;
    }

    private static void clearStatic(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /* Runs the main looper until the jobs' events have made the condition true */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // There is a 20-second limit, after which the test fails, naming what it waited for.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Running the main looper delivers what jobs posted to the main thread. The sleep
            // gives background threads time to run.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }
}
