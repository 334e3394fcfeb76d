/*
 * Base class for the Robolectric tests. It starts one Backendless server process per JVM on a free
 * port and sets the backendless.url system property to its address. It also offers helpers that
 * drive screens and wait for asynchronous replies. The process is static and serves every test
 * class in the JVM, so users pile up across tests; that is why names come from uniqueName. waitFor
 * is central: it idles the main looper on each pass, so work posted to the main thread with the
 * SDK's replies gets run while it polls. register, login, storedUser and uploadPhotos call the
 * app's own code and fail the test on a fault.
 */
package eu.dalmeto.fmg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.backendless.Backendless;
import com.backendless.BackendlessUser;
import com.backendless.async.callback.AsyncCallback;
import com.backendless.exceptions.BackendlessException;
import com.backendless.exceptions.BackendlessFault;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import eu.dalmeto.FindMyGirlAPI.FindMyGirlAPI;
import eu.dalmeto.FindMyGirlAPI.OnPhotosSaveCallback;
import eu.dalmeto.utils.Backendless.BackendlessUtils;
import eu.dalmeto.utils.Backendless.Callbacks.BackendlessLoginCallback;
import eu.dalmeto.utils.Backendless.Callbacks.BackendlessRegisterCallback;

/**
 * Starts the Backendless stand-in once in its own JVM, points the app at it, and drives screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Set once. The null check in startServer makes later test classes reuse it, and the shutdown
     * hook destroys it.
     */
    static Process server;
    /**
     * Every output line after the first, appended by a daemon thread. It is synchronized because
     * tests read it while that thread writes. ChatTest searches it for push payloads.
     */
    static final List<String> serverOutput = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Counter for uniqueName. It is never reset, so it keeps rising through the JVM's life.
     */
    private static int users;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            int port;
            // Binding port 0 lets the operating system choose a free port. The socket is closed
            // again so the server can bind that port itself.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            // Launches the same java binary. It uses surefire.test.class.path when that property
            // is set, and the JVM's own class path otherwise.
            String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
            server = new ProcessBuilder(java, "-cp", classPath, "standin.backendless.BackendlessServer", "" + port)
                    .redirectErrorStream(true).start();
            final BufferedReader output = new BufferedReader(new InputStreamReader(server.getInputStream()));
            // Blocks until the server writes its first line and then discards it, so no test runs
            // before the process has started talking.
            output.readLine();
            // The output has to keep being read, or the child could stall on a full pipe. The
            // thread is a daemon so it never keeps the JVM alive.
            Thread reader = new Thread(() -> {
                try {
                    for (String line; (line = output.readLine()) != null; ) {
                        serverOutput.add(line);
                    }
                } catch (Exception ignored) {
                }
            });
            reader.setDaemon(true);
            reader.start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            // Set only after the first line has arrived, using the port chosen above.
            System.setProperty("backendless.url", "http://127.0.0.1:" + port);
        }
    }

    /** Pauses (STOP) or resumes (CONT) the stand-in, to see the app while a call is under way. */
    static void signalServer(String signal) {
        try {
            // Sends the signal with the system kill command and the process id, so it needs a
            // Unix-like host. It waits for kill to exit before returning.
            new ProcessBuilder("kill", "-" + signal, "" + server.pid()).start().waitFor();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The SDK keeps its current user in a static field, which outlives each test's app. */
    @After
    public void logOutOfSdk() {
        // Only logs out when a user is set, so tests that never logged in skip the call.
        if (Backendless.UserService.CurrentUser() != null) {
            Backendless.UserService.logout();
        }
    }

    /** Runs the main looper until the condition holds, while the SDK's threads answer. */
    static void waitFor(BooleanSupplier condition) {
        // The deadline is 15000 ms. A condition that never holds fails as "timed out" instead of
        // hanging the run.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each pass runs pending main-thread work, then sleeps 10 ms so other threads can
            // answer.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more idle after success runs any work posted alongside the reply that met the
        // condition.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> activity, Intent intent) {
        // setup drives the activity through create, start and resume, so its views exist and
        // respond to clicks.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    /** The activity that the app started last, which must be of the given class, now running. */
    static <T extends Activity> T next(Class<T> activity) {
        // getNextStartedActivity removes the intent from the queue, so each start can be taken
        // only once. The class check fails the test if the app went elsewhere, and a new instance
        // is built from that intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return start(activity, intent);
    }

    /** Waits until the app starts an activity, then runs it. */
    static <T extends Activity> T awaitNext(Class<T> activity) {
        // peek leaves the intent queued, so next below still finds it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next(activity);
    }

    static String uniqueName(String prefix) {
        // For example, a third call with prefix "carl" when nanoTime ends in 41234 gives
        // "carl3x41234".
        return prefix + (++users) + "x" + System.nanoTime() % 100000;
    }

    /** Registers a user through the app's own call: location only for a seller, as the app stores it. */
    static void register(String name, String password, boolean seller, Double[] location) {
        final AtomicReference<Object> result = new AtomicReference<>();
        // The age is fixed at 30, so every user made here is an adult. result holds either the
        // user or the fault, and the class check fails the test on a fault.
        BackendlessUtils.registerNewUser(name, name + "@example.com", password, location, seller, 30,
                new BackendlessRegisterCallback() {
                    public void onSuccess(BackendlessUser user) {
                        result.set(user);
                    }

                    public void onError(BackendlessFault fault) {
                        result.set(fault);
                    }
                });
        waitFor(() -> result.get() != null);
        assertEquals(BackendlessUser.class, result.get().getClass());
    }

    static void login(String name, String password) {
        final AtomicReference<Object> result = new AtomicReference<>();
        // Like register, this waits for either reply and fails the test unless a user comes back.
        BackendlessUtils.loginUser(name, password, new BackendlessLoginCallback() {
            public void onSuccess(BackendlessUser user) {
                result.set(user);
            }

            public void onError(BackendlessFault fault) {
                result.set(fault);
            }
        }, true);
        waitFor(() -> result.get() != null);
        assertEquals(BackendlessUser.class, result.get().getClass());
    }

    /** The current user as the server now stores it. */
    static BackendlessUser storedUser(String name) {
        // Looks up whichever user has this name and takes the first match. With no match, get(0)
        // throws inside the callback, user stays null, and waitFor times out.
        final AtomicReference<BackendlessUser> user = new AtomicReference<>();
        com.backendless.persistence.BackendlessDataQuery query = new com.backendless.persistence.BackendlessDataQuery();
        query.setWhereClause("name = '" + name + "'");
        Backendless.Data.of(BackendlessUser.class).find(query,
                new AsyncCallback<com.backendless.BackendlessCollection<BackendlessUser>>() {
                    public void handleResponse(com.backendless.BackendlessCollection<BackendlessUser> found) {
                        user.set(found.getData().get(0));
                    }

                    public void handleFault(BackendlessFault fault) {
                        throw new AssertionError(fault.getMessage());
                    }
                });
        waitFor(() -> user.get() != null);
        return user.get();
    }

    /** The markers that the map stand-ins show under this view, by title. */
    static Map<String, View> markers(View view) {
        // Walks the view tree depth first, finding markers by their view tag. LinkedHashMap keeps
        // tree order. Markers that share a title overwrite each other, leaving the last one found.
        Map<String, View> markers = new LinkedHashMap<>();
        if (view.getTag() instanceof Marker) {
            markers.put(((Marker) view.getTag()).getTitle(), view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                markers.putAll(markers(((ViewGroup) view).getChildAt(i)));
            }
        }
        return markers;
    }

    static Map<String, View> markers(Activity activity) {
        return markers(activity.getWindow().getDecorView());
    }

    static LatLng position(View marker) {
        // The view's tag must be a Marker, or the cast throws.
        return ((Marker) marker.getTag()).getPosition();
    }

    static Bitmap solid(int width, int height, int color) {
        // Every pixel takes the one colour, so a check of what an image view shows can compare
        // single pixels.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    static Bitmap shown(ImageView view) {
        // Only works when the drawable is a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Saves the photos into the current user's slots picture1.. through the app's own call. */
    static void uploadPhotos(Bitmap... photos) {
        final AtomicInteger saved = new AtomicInteger();
        // The callback is static on FindMyGirlAPI and must be set before saving. Each onSuccess
        // counts one photo, and the wait ends when the count equals the number passed; with none
        // passed it ends at once.
        FindMyGirlAPI.setOnPhotosSaveCallback(new OnPhotosSaveCallback() {
            public void onSuccess() {
                saved.incrementAndGet();
            }

            public void onFail(String message) {
                throw new AssertionError(message);
            }
        });
        // The varargs are copied into a new ArrayList to pass to savePhotos.
        FindMyGirlAPI.savePhotos(new ArrayList<>(Arrays.asList(photos)));
        waitFor(() -> saved.get() == photos.length);
    }

    /** Whether a login with this password succeeds now; a success leaves that user logged in. */
    static boolean canLogIn(String name, String password) {
        try {
            // Logs in synchronously on the calling thread, unlike login above. A
            // BackendlessException counts as a refusal.
            Backendless.UserService.login(name, password);
            return true;
        } catch (BackendlessException e) {
            return false;
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, without key events.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        // performClick runs the click listener at once, on this thread.
        activity.findViewById(id).performClick();
    }

    /** The texts and hints that the screen shows, one a line. */
    static String screenText(View view) {
        StringBuilder text = new StringBuilder();
        // A view that is not VISIBLE drops its whole subtree, even children that are themselves
        // visible.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // For example, an empty EditText hinted "Name" gives "EditText: [Name]", and a Button
            // reading "Log in" gives "Button: Log in".
            text.append(view.getClass().getSimpleName()).append(": ")
                    .append(textView.getText().length() > 0 ? textView.getText() : "[" + textView.getHint() + "]")
                    .append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(screenText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
