/*
 * Drives the app by hand inside one Robolectric test. The test method starts a local backend and
 * the app, then loops forever: it polls a command queue every 50 ms, advances the app's clock with
 * tick, and keeps its own activity stack in step with followActivities. Each command names views
 * through the printed screen tree (find, matching, pick) and acts on them with clicks, touch or
 * key events, scrolls or text edits; afterwards the app runs for half a second and only the
 * changed lines of the tree are printed. Static state ties the helpers together: the activity
 * stack, whose top decides which windows count; the finger held down between drag and release; and
 * the page text that web stores and submit reads. launch must run before any helper that reads the
 * stack, and web before submit.
 */
package tv.caldelio.threeready.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.text.Html;
import android.text.Layout;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import tv.caldelio.threeready.ui.elisa.MainActivityElisa;
import tv.caldelio.threeready.ui.push_notification.FirebaseService;

/**
 * The program's start on this machine. Robolectric (the host) creates {@code App} from the manifest; this
 * class starts the backend replacement, gives the device an active validated network, launches
 * {@code MainActivityElisa} through its launcher intent and keeps the main looper running in real time.
 * It then reads a person's commands, one a line, from standard input or the file named by the system
 * property {@code start.script}: tap TEXT|ID, type TEXT, enter, back, wait SECONDS, screen, shot FILE.png,
 * touch TEXT|ID, drag TEXT|ID FRACTION, release, scroll [up], scroll left|right [TEXT|ID], offline, online, web, submit NAME=VALUE..., push KEY=VALUE...,
 * notification, expand, quit (tap and touch take a number after the text to pick the nth match in screen order;
 * touch on words inside a text view's text touches those words, as on a link).
 * After each command it prints what changed on screen; a command that fails prints why and the session goes on.
 * As the system does, an activity of this app that the app starts comes on screen and {@code back} returns to
 * the one below it; an intent for another app (a browser) is printed. Picture-in-picture mode changes are
 * delivered to the activity; {@code expand} returns from picture-in-picture to full screen.
 * The host's WebView renders no pages: {@code web} fetches and prints the page a visible WebView was asked to
 * load, and {@code submit} posts its form, handing each redirect to the WebView's client as a browser does.
 * The push sender is a stand-in: {@code push} hands a message (title, body, image and data keys) to the app's
 * messaging service, and {@code notification} opens the newest notification, as a tap on it does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * The launched activity, which stays at the bottom of the stack; openNotification hands its
     * intent straight to this one, whatever lies above it.
     */
    private ActivityController<MainActivityElisa> controller;
    /**
     * Wall time at the end of the last tick; the next tick moves the app's clock by the time
     * elapsed since. launch resets it so the setup time is not replayed.
     */
    private static long lastTick = System.currentTimeMillis();
    /** The activities on screen, bottom first: the launched one, then those the app started above it. */
    private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * True once the top activity has been paused and told it entered picture-in-picture, so
     * followActivities does this only once; expand sets it back.
     */
    private static boolean inPictureInPicture;
    /** Where connections go while the device has no network: an address on this machine that answers nothing. */
    private static ServerSocket nowhere;
    /** The window a finger is down on ({@code drag}), when it was put down, and where it is. */
    private static View dragged;
    /**
     * Down time of the gesture: every move and the final up carry it, so the window sees one
     * continuous gesture.
     */
    private static long dragDown;
    private static float dragX, dragY;
    /**
     * Namespace of the android: attributes, needed to read name and protectionLevel from the
     * platform manifest.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    @Test
    public void run() throws Exception {
        // The backend's HTTP server closes a connection after a second without requests, as servers close idle
        // keep-alive connections: a connection kept open from before the device went offline doesn't outlast it.
        System.setProperty("sun.net.httpserver.idleInterval", "1");
        // The server checks for idle connections every 500 ms, so an unused connection closes one
        // to one and a half seconds after its last request.
        System.setProperty("sun.net.httpserver.clockTick", "500");
        // The backend listens on the port given by the backend.port system property, 38080 by
        // default, and is stopped only by quit.
        HttpServer backend = BackendServer.start(Integer.getInteger("backend.port", 38080));
        controller = launch();
        BlockingQueue<String> commands = readCommands();
        // The whole tree is printed once at the start; after that, only changes are printed.
        List<String> shown = screen();
        print(shown);
        while (true) {
            // Waiting at most 50 ms keeps the looper ticking and activity changes followed while
            // no command arrives.
            String line = commands.poll(50, TimeUnit.MILLISECONDS);
            tick();
            followActivities();
            if (line == null) {
                continue;
            }
            line = line.trim();
            // Blank lines and lines starting with # are skipped without being echoed, so scripts
            // can carry comments.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String command = line.split(" ", 2)[0];
            // The command is the first word and the argument is everything after it, trimmed: "tap
            // Play 2" gives command tap and argument "Play 2".
            String argument = line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "";
            try {
                switch (command) {
                    case "quit":
                        quit();
                        // Activities end before the backend stops (at once, with no grace delay),
                        // and returning ends the test method and with it the session.
                        backend.stop(0);
                        return;
                    case "tap": click(pick(argument)); break;
                    case "touch": touch(pick(argument), argument); break;
                    case "drag":
                        // The fraction is the last word: "drag seek_bar 0.75" drags on seek_bar to
                        // three quarters of its width. Without a space, cut is -1, so substring
                        // throws and the failure is printed like any other.
                        int cut = argument.lastIndexOf(' ');
                        drag(pick(argument.substring(0, cut).trim()), Float.parseFloat(argument.substring(cut + 1)));
                        break;
                    case "release": release(); break;
                    case "type": type(argument); break;
                    case "enter": enter(); break;
                    case "back": back(); break;
                    // Seconds may be fractional: "wait 1.5" runs the app for 1500 ms.
                    case "wait": runFor((long) (Double.parseDouble(argument) * 1000)); break;
                    case "screen": print(screen()); break;
                    case "shot": shot(argument); break;
                    case "offline": online(false); break;
                    case "web": web(); break;
                    case "push": push(argument); break;
                    case "scroll":
                        String way = argument.split(" ", 2)[0];
                        if (way.equals("left") || way.equals("right")) {
                            // "scroll left Movies" scrolls the list nearest below or around the
                            // view Movies, while "scroll right" alone picks the largest such list.
                            scrollSideways(way.equals("left") ? -1 : 1, argument.substring(way.length()).trim());
                        } else {
                            // Any other argument, including none, scrolls down; only "up" scrolls
                            // up.
                            scroll(argument.equals("up") ? -1 : 1);
                        }
                        break;
                    case "expand": expand(); break;
                    case "notification": openNotification(); break;
                    case "submit": submit(argument); break;
                    case "online": online(true); break;
                    default: System.out.println("unknown command: " + command);
                }
            } catch (Exception e) {
                // The exception is printed and the loop still goes on to the screen diff, so a
                // failed command shows what changed anyway.
                System.out.println("failed: " + e);
            }
            // Half a second of app time lets clicks, animations and posted work settle before the
            // screen is compared.
            runFor(500);
            followActivities();
            List<String> now = screen();
            printChanges(shown, now);
            shown = now;
        }
    }

    /**
     * What the device does before and at the launch: the manifest's normal permissions granted at install, the
     * device's name and its picture-in-picture feature, frames at the display's rate, the manifest's content
     * providers (WorkManager's and Firebase's initialisation), an active validated network, and the launcher intent.
     */
    public static ActivityController<MainActivityElisa> launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Each launch is a fresh process, named after the package as a device names it when the manifest names
        // none (WorkManager runs its work only there); the host's JVM may hold an earlier launch's WorkManager.
        context.getApplicationInfo().processName = context.getPackageName();
        ShadowApplication.setProcessName(context.getPackageName());
        // Clearing these static fields by reflection drops instances left by an earlier launch in
        // the same JVM, so the providers set up below start without them.
        for (String[] singleton : new String[][] {{"androidx.work.impl.WorkManagerImpl", "sDefaultInstance"},
                {"androidx.work.impl.WorkManagerImpl", "sDelegatedInstance"}, {"androidx.startup.AppInitializer", "sInstance"}}) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        PackageManager packageManager = context.getPackageManager();
        Map<String, Integer> platform = null;
        // Each permission the app requests is sorted by its base protection level, and only normal
        // ones are granted up front; dangerous and other levels stay ungranted.
        for (String permission : packageManager.getPackageInfo(context.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions) {
            int protection;
            try {
                protection = packageManager.getPermissionInfo(permission, 0).getProtection();
            } catch (PackageManager.NameNotFoundException e) {
                // The host's package manager knows only the app's own permissions: the platform's are read from
                // the platform's manifest, as a device's package manager does.
                platform = platform == null ? platformPermissions() : platform;
                // The platform manifest is read once, at the first permission the app's package
                // manager doesn't know. A permission absent from it counts as dangerous and is not
                // granted. The mask strips flags added to the base level, so a normal level
                // combined with flags still reads as normal.
                protection = platform.getOrDefault(permission, PermissionInfo.PROTECTION_DANGEROUS)
                        & PermissionInfo.PROTECTION_MASK_BASE;
            }
            if (protection == PermissionInfo.PROTECTION_NORMAL) {
                shadowOf((Application) context).grantPermissions(permission);
            }
        }
        Settings.Global.putString(context.getContentResolver(), Settings.Global.DEVICE_NAME, Build.MODEL);
        // With this feature declared, the package manager reports picture-in-picture support, so
        // the app's checks for it pass.
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        // A frame comes when the clock reaches the next vsync, as on a display: unpaused, the host runs each frame
        // at once and moves its clock on, so a running animation always has a frame due and the looper never idles.
        ShadowChoreographer.setPaused(true);
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_PROVIDERS);
        // Every provider the manifest declares is created and attached under its authority, so
        // initialisation done in a provider's onCreate takes place.
        for (ProviderInfo provider : info.providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class),
                    provider.authority);
        }
        // The network is up before the activity starts, so a connectivity check made while
        // starting sees a validated Wi-Fi network.
        online(true);
        // The device's decoders, which the host lists none of: H.264 and AAC, the formats of the streams. The host's
        // codec hands each video sample on and gives a frame of 16-bit stereo silence per AAC frame. The host's audio
        // track counts what is written as played at once: writes wait for the clock, as a device plays sound.
        for (String mime : new String[] {MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_AUDIO_AAC}) {
            boolean video = mime.equals(MediaFormat.MIMETYPE_VIDEO_AVC);
            MediaFormat format = new MediaFormat();
            format.setString(MediaFormat.KEY_MIME, mime);
            List<MediaCodecInfo.CodecProfileLevel> levels = new ArrayList<>();
            // AVC is listed with the constrained baseline, baseline, main and high profiles, each
            // at level 4.2; AAC is listed with LC at level 0.
            for (int profile : video ? new int[] {MediaCodecInfo.CodecProfileLevel.AVCProfileConstrainedBaseline,
                    MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline, MediaCodecInfo.CodecProfileLevel.AVCProfileMain,
                    MediaCodecInfo.CodecProfileLevel.AVCProfileHigh} : new int[] {MediaCodecInfo.CodecProfileLevel.AACObjectLC}) {
                MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
                level.profile = profile;
                level.level = video ? MediaCodecInfo.CodecProfileLevel.AVCLevel42 : 0;
                levels.add(level);
            }
            // The names are host.avc.decoder and host.aac.decoder; the same name links the list
            // entry to the decoder behaviour added below.
            String name = "host." + (video ? "avc" : "aac") + ".decoder";
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setCapabilities(
                    MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(false)
                            .setProfileLevels(levels.toArray(new MediaCodecInfo.CodecProfileLevel[0]))
                            .setColorFormats(video ? new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}
                                    : new int[0]).build()).build());
            // Input and output buffers hold 65536 bytes (1 << 16). A video sample is copied
            // through unchanged. An audio sample with data yields 4096 output bytes (1024 frames
            // of two 2-byte channels), and an empty one yields none.
            ShadowMediaCodec.addDecoder(name, new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, video
                    ? (in, out) -> out.put(in) : (in, out) -> out.position(in.hasRemaining() ? 1024 * 2 * 2 : 0)));
        }
        ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
            private long startedAt;
            // One listener serves every track, so these fields hold a single playback start: the
            // head position and clock time from which written audio is measured, where -1 means
            // none yet.
            private long startFrames = -1;

            @Override
            public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat audioFormat) {
                long frames = track.getPlaybackHeadPosition();
                long now = SystemClock.elapsedRealtime();
                // How far, in ms, the written audio runs ahead of the clock: at 48000 Hz, 72000
                // frames since the start are 1500 ms, and 800 ms elapsed leaves 700 ms ahead.
                long ahead = (frames - startFrames) * 1000 / audioFormat.getSampleRate() - (now - startedAt);
                // A new track, a flush or a pause starts the clock again.
                if (startFrames < 0 || frames < startFrames || ahead < -1000) {
                    startedAt = now;
                    startFrames = frames;
                }
                try {
                    // The writing thread sleeps in 10 ms steps until at most 500 ms are ahead. The
                    // clock read here moves only as tick runs, so with 700 ms ahead the write
                    // returns once the app's clock has advanced about 200 ms.
                    while ((frames - startFrames) * 1000 / audioFormat.getSampleRate() - (SystemClock.elapsedRealtime() - startedAt) > 500) {
                        Thread.sleep(10);
                    }
                } catch (InterruptedException e) {
                    // The interrupt flag is restored so the writing thread can still see it and
                    // stop.
                    Thread.currentThread().interrupt();
                }
            }
        });
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The first tick's clock step is counted from now rather than from class loading, so the
        // time spent on setup above doesn't rush the app's clock.
        lastTick = System.currentTimeMillis();
        // setup creates, starts and resumes the activity and makes its window visible.
        ActivityController<MainActivityElisa> controller = Robolectric.buildActivity(MainActivityElisa.class, launcher).setup();
        // The stack starts fresh, with the launched activity alone at the bottom.
        activities.clear();
        activities.add(controller);
        inPictureInPicture = false;
        return controller;
    }

    /** The protection level of each permission the platform's manifest declares. */
    private static Map<String, Integer> platformPermissions() throws Exception {
        Map<String, Integer> levels = new HashMap<>();
        // The system assets hold the platform manifest as compiled XML, read here event by event;
        // the try block closes the parser.
        try (XmlResourceParser manifest = Resources.getSystem().getAssets().openXmlResourceParser("AndroidManifest.xml")) {
            for (int event = manifest.next(); event != XmlResourceParser.END_DOCUMENT; event = manifest.next()) {
                if (event == XmlResourceParser.START_TAG && manifest.getName().equals("permission")) {
                    // A permission without a protectionLevel attribute counts as normal.
                    levels.put(manifest.getAttributeValue(ANDROID, "name"),
                            manifest.getAttributeIntValue(ANDROID, "protectionLevel", PermissionInfo.PROTECTION_NORMAL));
                }
            }
        }
        return levels;
    }

    /**
     * Runs the main looper, advancing the host's clock by the real time that passed, at most a fifth of a second
     * a step, in slices of a frame that stop after a quarter of a second of real time: when the main thread falls
     * behind, the app's clock runs slower rather than racing to catch up, and the runner keeps reading commands.
     */
    private static void tick() {
        long now = System.currentTimeMillis();
        // Example: 300 ms since the last tick moves the app's clock 200 ms, and a negative
        // difference, as after the wall clock steps back, moves it not at all.
        long end = SystemClock.uptimeMillis() + Math.min(200, Math.max(0, now - lastTick));
        while (SystemClock.uptimeMillis() < end && System.currentTimeMillis() - now < 250) {
            // Slices of at most 16 ms, one frame at 60 Hz, let timers and frames come due in
            // order; the 250 ms wall limit ends the step early when the main thread is slow.
            ShadowLooper.idleMainLooper(Math.min(16, end - SystemClock.uptimeMillis()), TimeUnit.MILLISECONDS);
        }
        // A frame the app asked for is drawn before the step ends (a few at most), as the display's next refresh
        // comes within a frame: what was just put on screen is laid out.
        for (int frame = 0; frame < 3; frame++) {
            // Milliseconds to the next vsync, rounded up so the idle reaches it: 5.2 ms gives 6. A
            // non-positive wait means no vsync lies ahead, and the loop ends.
            long wait = (ShadowChoreographer.getNextVsyncTimeNanos() - SystemClock.uptimeNanos() + 999_999) / 1_000_000;
            if (wait <= 0) {
                break;
            }
            ShadowLooper.idleMainLooper(wait, TimeUnit.MILLISECONDS);
        }
        // Set after the work, so time spent inside this step is left out of the next one; this is
        // what slows the app's clock when the main thread lags.
        lastTick = System.currentTimeMillis();
    }

    public static void runFor(long millis) throws InterruptedException {
        // Each pass sleeps 20 ms and then ticks, so runFor(500) makes about 25 steps and moves the
        // app's clock about as far as the wall clock.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            tick();
        }
    }

    private static BlockingQueue<String> readCommands() {
        BlockingQueue<String> queue = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            // An empty start.script property counts as unset, and standard input is read.
            String script = System.getProperty("start.script");
            try (BufferedReader in = new BufferedReader(script == null || script.isEmpty()
                    ? new InputStreamReader(System.in) : new FileReader(script))) {
                for (String line; (line = in.readLine()) != null; ) {
                    // The queue is unbounded, so put never waits and the reader can run ahead of
                    // the commands being carried out.
                    queue.put(line);
                }
            } catch (Exception e) {
                System.out.println("input: " + e);
            }
            // quit is queued after the last line, or after a read error, so the end of the input
            // always ends the session.
            queue.add("quit");
        }, "start-input");
        // As a daemon thread, a reader blocked on standard input doesn't keep the JVM alive after
        // quit.
        reader.setDaemon(true);
        reader.start();
        return queue;
    }

    /**
     * The device's network: an active validated Wi-Fi network, or none. Without one no connection gets through:
     * the JVM's proxy selector, which every HTTP client of the app asks, sends them all to an address on this
     * machine that closes each connection unanswered; online, they go direct again.
     */
    public static void online(boolean online) {
        if (online) {
            // Removing all five properties, including the empty nonProxyHosts set when going
            // offline, restores the JVM's defaults.
            for (String property : new String[] {"http.proxyHost", "http.proxyPort", "https.proxyHost",
                    "https.proxyPort", "http.nonProxyHosts"}) {
                System.clearProperty(property);
            }
        } else {
            if (nowhere == null) {
                try {
                    // Port 0 takes any free port on the loopback address only, with a backlog of
                    // 50. The socket is made once and reused every later time the device goes
                    // offline.
                    nowhere = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                Thread closer = new Thread(() -> {
                    while (true) {
                        try (Socket connection = nowhere.accept()) {
                            // Shutting the output sends end of stream with no bytes, so the
                            // client's read ends without a response; the try block then closes the
                            // connection.
                            connection.shutdownOutput();
                        } catch (IOException e) {
                            return;
                        }
                    }
                }, "no-network");
                closer.setDaemon(true);
                closer.start();
            }
            for (String scheme : new String[] {"http", "https"}) {
                // Both schemes go to the same address, so HTTPS clients asking the proxy for a
                // tunnel get the same closed connection.
                System.setProperty(scheme + ".proxyHost", nowhere.getInetAddress().getHostAddress());
                System.setProperty(scheme + ".proxyPort", String.valueOf(nowhere.getLocalPort()));
            }
            // An empty list replaces the JVM's default exemption of localhost, so even the local
            // backend becomes unreachable.
            System.setProperty("http.nonProxyHosts", "");
        }
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A Wi-Fi NetworkInfo whose detailed state, availability and state all follow the flag.
        NetworkInfo info = ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, online, online
                ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(manager).setActiveNetworkInfo(info);
        // Offline, the capabilities stay empty: no transport, no internet, not validated.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
        // Registered callbacks learn of the change at once, on this thread. Online, onAvailable
        // comes first and then the capabilities; offline, only onLost is called.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            if (online) {
                callback.onAvailable(manager.getActiveNetwork());
                callback.onCapabilitiesChanged(manager.getActiveNetwork(), capabilities);
            } else {
                callback.onLost(manager.getActiveNetwork());
            }
        }
    }

    /** The window roots, bottom first: the activity on top, then dialogs and pop-ups above it. */
    public static List<View> roots() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        // Decor view of the activity on top of the stack, or null before launch.
        View top = activities.isEmpty() ? null : activities.get(activities.size() - 1).get().getWindow().getDecorView();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            if (root != null && root == top) {
                // Roots listed before the top activity's decor view are dropped when it is
                // reached, so windows from activities below it don't count.
                roots.clear();
            }
            // Roots that aren't shown are skipped in every case.
            if (root != null && root.isShown()) {
                roots.add(root);
            }
        }
        return roots;
    }

    public static List<View> visibleViews() {
        List<View> views = new ArrayList<>();
        for (View root : roots()) {
            collect(root, views);
        }
        return views;
    }

    /** Adds the view and its visible descendants, in drawing order. */
    public static void collect(View view, List<View> into) {
        // A view that is GONE or INVISIBLE hides its whole subtree, so none of its children are
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        into.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), into);
            }
        }
    }

    public static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return "";
        }
        try {
            // Ids without a resource entry, such as generated ones, make the lookup throw; the
            // view then counts as having no id.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                return text.toString();
            }
        }
        // Views without text, and text views whose text is empty, fall back to the content
        // description, so views such as icons that have one can be named too.
        return view.getContentDescription() == null ? "" : view.getContentDescription().toString();
    }

    /** The visible views as a tree: class, id name and text. */
    public static List<String> screen() {
        List<String> lines = new ArrayList<>();
        for (View root : roots()) {
            describe(root, 0, lines);
        }
        return lines;
    }

    private static void describe(View view, int depth, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(view);
        // Line breaks become spaces, so each view keeps to one line.
        String text = text(view).replace('\n', ' ');
        // Only roots and views with an id or text get a line, and only a printed line deepens the
        // indent, so unnamed wrappers add no level. Example: a root FrameLayout holding an unnamed
        // LinearLayout that holds TextView "Play" prints FrameLayout, then TextView "Play"
        // indented two spaces.
        if (!id.isEmpty() || !text.isEmpty() || depth == 0) {
            lines.add("  ".repeat(depth) + view.getClass().getSimpleName()
                    + (id.isEmpty() ? "" : " #" + id) + (text.isEmpty() ? "" : " \"" + text + "\""));
            depth++;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), depth, lines);
            }
        }
    }

    private static void print(List<String> lines) {
        lines.forEach(System.out::println);
    }

    private static void printChanges(List<String> before, List<String> after) {
        // Lines are compared as sets, not by position: a line that only moved is not a change, and
        // a change in how often a line repeats counts as none.
        Set<String> old = new LinkedHashSet<>(before);
        Set<String> now = new LinkedHashSet<>(after);
        int changes = 0;
        for (String line : before) {
            if (!now.contains(line)) {
                // Lines are trimmed, so the change lines show no indentation.
                System.out.println("- " + line.trim());
                changes++;
            }
        }
        for (String line : after) {
            if (!old.contains(line)) {
                System.out.println("+ " + line.trim());
                changes++;
            }
        }
        System.out.println(changes == 0 ? "(no change on screen)" : "(" + changes + " lines changed)");
    }

    /** Finds the visible view whose id name or text is the argument (the topmost window first). */
    public static View find(String what) {
        // Pass one matches an id name exactly or the whole text ignoring case; pass two runs only
        // when pass one finds nothing and matches text containing the argument. The last match
        // listed wins, so a later window beats an earlier one. Failure is an
        // IllegalArgumentException, which waitFor relies on.
        for (int pass = 0; pass < 2; pass++) {
            List<View> found = matching(what, pass == 0);
            if (!found.isEmpty()) {
                return found.get(found.size() - 1);
            }
        }
        throw new IllegalArgumentException("no visible view named " + what);
    }

    /** The visible views, in the order screen lists them, whose id name or text is the argument, or whose text holds it. */
    private static List<View> matching(String what, boolean exact) {
        List<View> found = new ArrayList<>();
        for (View view : visibleViews()) {
            // Id names are compared case-sensitively and only in the exact pass; text is compared
            // ignoring case in both passes.
            if (exact ? what.equals(idName(view)) || what.equalsIgnoreCase(text(view))
                    : text(view).toLowerCase().contains(what.toLowerCase())) {
                found.add(view);
            }
        }
        return found;
    }

    /**
     * The view a command names: TEXT|ID as find does, or "TEXT|ID N" (when no view is named that whole) the Nth
     * of the views named TEXT|ID in the order screen lists them.
     */
    private static View pick(String what) {
        Matcher numbered = Pattern.compile("(.+) ([1-9][0-9]*)").matcher(what);
        // A name that ends in a number but names a view as a whole is taken as it is: "Channel 2"
        // finds that text before it can mean the second "Channel".
        if (!numbered.matches() || !matching(what, true).isEmpty()) {
            return find(what);
        }
        int nth = Integer.parseInt(numbered.group(2));
        for (int pass = 0; pass < 2; pass++) {
            List<View> found = matching(numbered.group(1), pass == 0);
            if (!found.isEmpty()) {
                if (nth > found.size()) {
                    throw new IllegalArgumentException(found.size() + " visible views named " + numbered.group(1));
                }
                // Counting starts at 1 from the top of the screen listing, unlike find, which
                // takes the last match: "Play 2" is the second view named Play. Asking for more
                // views than there are fails and reports their count.
                return found.get(nth - 1);
            }
        }
        throw new IllegalArgumentException("no visible view named " + numbered.group(1));
    }

    public static void tap(String what) {
        // Takes no Nth suffix: the whole name goes to find.
        click(find(what));
    }

    /** Clicks the view, or its clickable parent. */
    private static void click(View view) {
        View target = view;
        // Walks up to the nearest clickable ancestor, so a tap on a label inside a clickable row
        // clicks the row.
        while (target != null && !target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        if (target == null || !target.isClickable()) {
            // With no clickable ancestor, the named view itself is clicked.
            target = view;
        }
        if (target.isFocusable()) {
            // A focusable target gets focus before the click.
            target.requestFocus();
        }
        target.performClick();
    }

    private static EditText focusedField() {
        for (View view : visibleViews()) {
            if (view instanceof EditText && view.isFocused()) {
                return (EditText) view;
            }
        }
        for (View view : visibleViews()) {
            if (view instanceof EditText) {
                // With no field focused, the first field in screen order is focused and used, so
                // type and enter work without tapping the field first.
                view.requestFocus();
                return (EditText) view;
            }
        }
        throw new IllegalStateException("no text field on screen");
    }

    /** Lets the app run until a view with that id name or text shows, for at most the given time. */
    public static View waitFor(String what, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            try {
                return find(what);
            } catch (IllegalArgumentException e) {
                if (System.currentTimeMillis() > end) {
                    // Past the deadline, the last lookup failure is thrown; otherwise the app runs
                    // another 250 ms and the lookup is tried again.
                    throw e;
                }
                runFor(250);
            }
        }
    }

    /** A finger tap on the view's centre, given to its window as the device gives it (for views that read touches). */
    public static void touch(View view) {
        touch(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /**
     * A finger tap on the words that the command names inside a text view's text (a link in it), found as a person
     * reads them; on the view's centre when the view's whole text is named, or the view shows no such words.
     */
    public static void touch(View view, String words) {
        String text = view instanceof TextView ? ((TextView) view).getText().toString().toLowerCase() : "";
        String wanted = text.contains(words.toLowerCase()) ? words.toLowerCase()
                : words.toLowerCase().replaceFirst(" [1-9][0-9]*$", "");
        int start = text.indexOf(wanted);
        Layout layout = view instanceof TextView ? ((TextView) view).getLayout() : null;
        // The centre is touched when there is no layout, when the words aren't found, or when they
        // are the whole text.
        if (layout == null || start < 0 || wanted.length() == text.length()) {
            touch(view);
            return;
        }
        TextView textView = (TextView) view;
        // The middle character of the words sets the point: in "read the terms", "terms" starts at
        // 9, so the offset is 11. The x is that character's horizontal position and the y the
        // middle of its line, both shifted by padding and scroll into view coordinates.
        int middle = start + wanted.length() / 2;
        int line = layout.getLineForOffset(middle);
        touch(view, textView.getTotalPaddingLeft() - textView.getScrollX() + layout.getPrimaryHorizontal(middle),
                textView.getTotalPaddingTop() - textView.getScrollY() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f);
    }

    /** A finger tap at that point of the view, given to its window. */
    private static void touch(View view, float viewX, float viewY) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + viewX;
        float y = at[1] + viewY;
        // Events go to the root view in window coordinates, so the window's own dispatch decides
        // which view handles them.
        View window = view.getRootView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Same point and only 50 ms apart by event time, so gesture detectors see a tap, not a
        // long press.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Puts a finger down on the view at that fraction of its width, or moves the finger that is already down
     * there as a finger moves (a move event every 20 ms), and keeps it down until {@link #release()}.
     */
    public static void drag(View view, float fraction) throws InterruptedException {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() * fraction;
        float y = at[1] + view.getHeight() / 2f;
        // The first drag puts the finger down on this view's window; later drags, until release,
        // keep sending to that window even when they name a view in another.
        if (dragged == null) {
            dragged = view.getRootView();
            dragDown = SystemClock.uptimeMillis();
            dragged.dispatchTouchEvent(MotionEvent.obtain(dragDown, dragDown, MotionEvent.ACTION_DOWN, x, y, 0));
            dragX = x;
            dragY = y;
        }
        // Ten moves about 20 ms apart go in equal steps from the last position: from x 100 to 300
        // they land at 120, 140 and so on up to 300. On the first drag the start and the target
        // coincide, so the finger holds still for about 200 ms.
        for (int step = 1; step <= 10; step++) {
            runFor(20);
            dragged.dispatchTouchEvent(MotionEvent.obtain(dragDown, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    dragX + (x - dragX) * step / 10, dragY + (y - dragY) * step / 10, 0));
        }
        // The end point becomes the start of the next drag and the place release lifts from.
        dragX = x;
        dragY = y;
    }

    /** Lifts the finger that {@link #drag} put down. */
    public static void release() {
        if (dragged == null) {
            throw new IllegalStateException("no finger down");
        }
        dragged.dispatchTouchEvent(MotionEvent.obtain(dragDown, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, dragX, dragY, 0));
        // Clearing it lets the next drag start a new gesture with a new down event.
        dragged = null;
    }

    /** Scrolls the topmost, largest view that can scroll that way by most of its height. */
    public static void scroll(int direction) {
        View target = null;
        for (View view : visibleViews()) {
            // Among the views that can scroll that way, the one with the largest area wins;
            // because of >=, a view listed later wins a tie.
            if (view.canScrollVertically(direction) && (target == null
                    || view.getHeight() * view.getWidth() >= target.getHeight() * target.getWidth())) {
                target = view;
            }
        }
        if (target == null) {
            throw new IllegalStateException("nothing to scroll");
        }
        // Scrolls four fifths of the height, so some content stays in view: a 1000 px list moves
        // 800 px, and a negative direction scrolls up.
        target.scrollBy(0, direction * target.getHeight() * 4 / 5);
    }

    /**
     * Scrolls a horizontal list that can scroll that way by most of its width: the one nearest below the named view
     * or holding it, or without a name the largest.
     */
    private static void scrollSideways(int direction, String under) {
        View named = under.isEmpty() ? null : pick(under);
        int[] at = new int[2];
        int namedTop = 0;
        if (named != null) {
            named.getLocationOnScreen(at);
            namedTop = at[1];
        }
        View target = null;
        int best = Integer.MAX_VALUE;
        for (View view : visibleViews()) {
            if (!view.canScrollHorizontally(direction)) {
                continue;
            }
            view.getLocationOnScreen(at);
            // With a name, lists whose top is above the named view's top are skipped unless they
            // hold it, so "below" means at the same height or lower on screen.
            if (named != null && !isParent(view, named) && at[1] < namedTop) {
                continue;
            }
            // With a name, the score is the distance between tops, and smaller is better: for a
            // name at 400, a list at 450 beats one at 900. Without a name, the score is minus the
            // area, so the largest wins; <= gives ties to the later view.
            int score = named == null ? -view.getHeight() * view.getWidth() : Math.abs(at[1] - namedTop);
            if (score <= best) {
                best = score;
                target = view;
            }
        }
        if (target == null) {
            throw new IllegalStateException("nothing to scroll " + (direction < 0 ? "left" : "right"));
        }
        // Scrolls four fifths of the width: a 1080 px list moves 864 px.
        target.scrollBy(direction * target.getWidth() * 4 / 5, 0);
    }

    private static boolean isParent(View parent, View view) {
        // Walks every ancestor, not just the direct parent, stopping where the parent chain leaves
        // the views.
        for (Object at = view.getParent(); at instanceof View; at = ((View) at).getParent()) {
            if (at == parent) {
                return true;
            }
        }
        return false;
    }

    public static void type(String text) {
        EditText field = focusedField();
        // Text goes to the end of the field, whatever the cursor position.
        field.append(text);
    }

    public static void enter() {
        EditText field = focusedField();
        int action = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
        // The field's own IME action is sent, or Done when it names none, so editor action
        // listeners see the action they expect.
        field.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
    }

    /**
     * The back key, given to the top window (a dialog, else the activity on top) as the device gives it: the activity
     * takes it in its onBackPressed, as on a device where the app has not opted into predictive back.
     */
    public static void back() {
        List<View> roots = roots();
        // With no window shown, the top activity's decor view takes the key instead.
        View top = roots.isEmpty() ? activities.get(activities.size() - 1).get().getWindow().getDecorView()
                : roots.get(roots.size() - 1);
        long now = SystemClock.uptimeMillis();
        top.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        // Down and up carry the same time, as one short press.
        top.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
    }

    /**
     * What the system does with the activities: one of this app that the app started comes on screen above the
     * one that started it (a single-task one already running takes the intent instead, the ones above it close),
     * one that finished leaves the screen and the one below resumes; an intent for another app (a browser) is
     * printed with its address. When the activity on top enters picture-in-picture, it is paused and told so.
     */
    private static void followActivities() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Every intent started since the last call is handled in order, so several starts from one
        // command all land on the stack.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            ComponentName component = intent.resolveActivity(app.getPackageManager());
            // An intent that resolves to nothing, or to another package's activity, is only
            // printed; nothing is launched for it.
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                System.out.println("(for another app: " + intent.getAction()
                        + (intent.getDataString() == null ? "" : " " + intent.getDataString()) + ")");
                continue;
            }
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            int running = -1;
            for (int i = 0; i < activities.size(); i++) {
                if (activities.get(i).get().getClass() == type) {
                    // Without a break, the last match is kept: the topmost instance of that class.
                    running = i;
                }
            }
            int mode = app.getPackageManager().getActivityInfo(component, 0).launchMode;
            // Single task and single instance reuse a running instance anywhere in the stack,
            // closing those above it; single top reuses one only when it is on top. Every other
            // case stacks a new instance.
            if (running >= 0 && (mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                    || mode == ActivityInfo.LAUNCH_SINGLE_TOP && running == activities.size() - 1)) {
                while (activities.size() > running + 1) {
                    closeTop();
                }
                activities.get(running).newIntent(intent);
            } else {
                ActivityController<? extends Activity> below = activities.get(activities.size() - 1);
                // The one below pauses before the new one starts and stops only after it is
                // resumed.
                below.pause();
                activities.add(Robolectric.buildActivity(type, intent).setup());
                below.stop();
            }
        }
        // Finishing activities leave from the top down, and the bottom one always stays, so the
        // stack is never empty.
        while (activities.size() > 1 && activities.get(activities.size() - 1).get().isFinishing()) {
            closeTop();
        }
        Activity top = activities.get(activities.size() - 1).get();
        // isInPictureInPictureMode turning true is acted on once; the flag stays set until expand.
        if (top.isInPictureInPictureMode() && !inPictureInPicture) {
            inPictureInPicture = true;
            activities.get(activities.size() - 1).pause();
            top.onPictureInPictureModeChanged(true, top.getResources().getConfiguration());
            System.out.println("(picture-in-picture: the activity shows in a small window; expand returns)");
        }
    }

    /** The activity on top leaves the screen and the one below it comes back. */
    private static void closeTop() {
        ActivityController<? extends Activity> top = activities.remove(activities.size() - 1);
        // The top pauses, the one below restarts and resumes, then the top stops and is destroyed.
        // At least two activities are needed, since the one below is read after the removal.
        top.pause();
        activities.get(activities.size() - 1).restart().resume();
        top.stop().destroy();
    }

    /** Returns from picture-in-picture to full screen, as the small window's expand button does. */
    private static void expand() {
        if (!inPictureInPicture) {
            throw new IllegalStateException("not in picture-in-picture");
        }
        ActivityController<? extends Activity> top = activities.get(activities.size() - 1);
        // The mode is kept in a private shadow field, set back here by reflection so
        // isInPictureInPictureMode reports false.
        ReflectionHelpers.setField(shadowOf(top.get()), "isInPictureInPictureMode", false);
        inPictureInPicture = false;
        top.get().onPictureInPictureModeChanged(false, top.get().getResources().getConfiguration());
        // Resuming undoes the pause that followActivities made on entering picture-in-picture.
        top.resume();
    }

    /** Ends the activities, top first, as closing the app's task does; a failing step does not stop the end. */
    private static void quit() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> activity = activities.get(i);
            // Only the top activity is still resumed, so it gets pause, stop and destroy; those
            // below were already stopped and are only destroyed. A tick after each step runs the
            // work that step posted.
            for (Runnable step : i == activities.size() - 1 ? new Runnable[] {activity::pause, activity::stop,
                    activity::destroy, Start::tick} : new Runnable[] {activity::destroy, Start::tick}) {
                try {
                    step.run();
                } catch (RuntimeException e) {
                    System.out.println("failed: " + e);
                }
            }
        }
    }

    private static WebView webView() {
        for (View view : visibleViews()) {
            // The first web view in screen order is used.
            if (view instanceof WebView) {
                return (WebView) view;
            }
        }
        throw new IllegalStateException("no web view on screen");
    }

    /**
     * Body of the last page fetched, or a note when the app took a redirect; web writes it and
     * submit reads its form.
     */
    private static String page = "";

    /** Loads the web view's page as a browser would, following redirects until its client takes one. */
    public static void web() throws IOException {
        WebView view = webView();
        // Starts from the last address the WebView was told to load. With nothing loaded the URL
        // is null, browse does nothing, and the old page is printed.
        browse(view, shadowOf(view).getLastLoadedUrl(), null);
        // Hidden inputs are dropped whichever of name and type comes first. Other inputs show as
        // their name in brackets, so an input named username becomes [username: ]. Remaining tags
        // become spaces, and runs of whitespace become one space.
        System.out.println(page.replaceAll("<input[^>]*name=\"([^\"]*)\"[^>]*type=\"hidden\"[^>]*>", "")
                .replaceAll("<input[^>]*type=\"hidden\"[^>]*>", "")
                .replaceAll("<input[^>]*name=\"([^\"]*)\"[^>]*>", "[$1: ]").replaceAll("<[^>]+>", " ")
                .replaceAll("\\s+", " ").trim());
    }

    /** Signs in through the sign-in page in the web view, as a person does with web and submit. */
    public static void signIn(String user, String password) throws Exception {
        // Waits up to 30 s for the view with id login_web_view, then one second more so the
        // WebView has asked for its page before web reads it.
        waitFor("login_web_view", 30000);
        runFor(1000);
        web();
        // submit splits fields on spaces, so the user and password must not contain spaces.
        submit("username=" + user + " password=" + password);
        // Then lets the app run until its first page shows (or a dialog stands in its way).
        try {
            waitFor("modular_page", 30000);
        } catch (IllegalArgumentException e) {
            // When the page doesn't show within 30 s, the sign-in ends quietly and whatever dialog
            // is shown is left to the caller.
            return;
        }
        runFor(1000);
    }

    /** Posts the page's form with its hidden fields and the given NAME=VALUE pairs. */
    public static void submit(String fields) throws IOException {
        // The first form's action attribute is the target; a page that web hasn't filled has no
        // form, and the call fails.
        Matcher form = Pattern.compile("<form[^>]*action=\"([^\"]*)\"").matcher(page);
        if (!form.find()) {
            throw new IllegalStateException("no form on the page; use web first");
        }
        StringBuilder body = new StringBuilder();
        // Hidden fields match only in the attribute order type, name, value; their values are
        // HTML-unescaped (&amp; back to &) before being URL-encoded.
        Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(page);
        while (hidden.find()) {
            append(body, hidden.group(1), Html.fromHtml(hidden.group(2), Html.FROM_HTML_MODE_LEGACY).toString());
        }
        for (String field : fields.split(" ")) {
            if (field.contains("=")) {
                // Only the first = splits a field, so values may hold further = signs; words
                // without = are ignored.
                append(body, field.substring(0, field.indexOf('=')), field.substring(field.indexOf('=') + 1));
            }
        }
        // The action is unescaped the same way before use, and the body is posted through browse,
        // which offers redirects to the WebView's client.
        browse(webView(), Html.fromHtml(form.group(1), Html.FROM_HTML_MODE_LEGACY).toString(), body.toString());
        System.out.println(page.replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim());
    }

    private static void append(StringBuilder body, String name, String value) {
        // Pairs are joined with & after the first, with names and values URL-encoded as UTF-8:
        // name "a b" and value "c=d" give a+b=c%3Dd.
        body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(name, StandardCharsets.UTF_8))
                .append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
    }

    /**
     * shouldOverrideUrlLoading with a string URL is deprecated, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    private static void browse(WebView view, String url, String post) throws IOException {
        WebViewClient client = shadowOf(view).getWebViewClient();
        // At most ten requests are made; when all of them are redirects, page keeps what it held
        // before.
        for (int hop = 0; hop < 10 && url != null; hop++) {
            // The starting address is fetched without asking the client; each redirect target is
            // offered to it first, and a target it takes ends the fetch.
            if (hop > 0 && client != null && client.shouldOverrideUrlLoading(view, url)) {
                page = "(the app took " + url + ")";
                return;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are followed here by hand, so the client sees each one.
            connection.setInstanceFollowRedirects(false);
            if (post != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.getOutputStream().write(post.getBytes(StandardCharsets.UTF_8));
                // The body goes with the first request only, and redirects are fetched as GET.
                post = null;
            }
            int code = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            if (code / 100 == 3 && location != null) {
                url = location.startsWith("/") || location.startsWith("http")
                        ? new URL(new URL(url), location).toString() : location;
                continue;
            }
            // Statuses from 400 up are read from the error stream, which can be null; the page is
            // then empty.
            try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                page = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            return;
        }
    }

    /** Delivers a push message: title=, body=, image= go to the notification, other KEY=VALUE pairs to its data. */
    private static void push(String fields) {
        Application app = RuntimeEnvironment.getApplication();
        // The notification permission is granted so that a notification the service builds can be
        // posted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        for (String field : fields.split(" ")) {
            if (field.contains("=")) {
                String key = field.substring(0, field.indexOf('='));
                boolean shown = key.equals("title") || key.equals("body") || key.equals("image");
                // title, body and image get the gcm.n. prefix, and other keys stay as given:
                // "title=Hi channel=5" gives gcm.n.title=Hi and channel=5. Values can't hold
                // spaces.
                message.putString(shown ? "gcm.n." + key : key, field.substring(field.indexOf('=') + 1));
            }
        }
        // The service is created and its onMessageReceived is called directly, on this thread.
        Robolectric.setupService(FirebaseService.class).onMessageReceived(new RemoteMessage(message));
    }

    /** Opens the newest notification's content, as a tap on it does. */
    private void openNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        if (shown.isEmpty()) {
            throw new IllegalStateException("no notification");
        }
        // The last entry in the list is taken as the newest; sending its content intent records
        // the start like any other.
        shown.get(shown.size() - 1).contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // Taking the started intent here keeps followActivities from stacking it; it is delivered
        // as a new intent to the launched activity at the bottom.
        if (opened != null) {
            controller.newIntent(opened);
        }
    }

    /** Saves the windows as a PNG, each at its place on screen. */
    private void shot(String file) throws Exception {
        View decor = activities.get(activities.size() - 1).get().getWindow().getDecorView();
        // The bitmap takes the size of the top activity's decor view, at least 1 by 1, so a window
        // not yet laid out still gives a bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Roots are drawn bottom first at their screen positions, so dialogs come out on top of
        // the activity.
        for (View root : roots()) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(file.isEmpty() ? "screen.png" : file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + (file.isEmpty() ? "screen.png" : file));
    }
}
