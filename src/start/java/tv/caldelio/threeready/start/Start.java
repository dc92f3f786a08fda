package tv.caldelio.threeready.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import com.sun.net.httpserver.HttpServer;

import tv.caldelio.threeready.ui.elisa.MainActivityElisa;

/**
 * The program's start on this machine. Robolectric (the host) creates {@code App} from the manifest; this
 * class starts the backend replacement, gives the device an active validated network, launches
 * {@code MainActivityElisa} through its launcher intent and keeps the main looper running in real time.
 * It then reads a person's commands, one a line, from standard input or the file named by the system
 * property {@code start.script}: tap TEXT|ID, type TEXT, enter, back, wait SECONDS, screen, shot FILE.png,
 * offline, online, quit. After each command it prints what changed on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private ActivityController<MainActivityElisa> controller;
    private long lastTick;

    @Test
    public void run() throws Exception {
        HttpServer backend = BackendServer.start(Integer.getInteger("backend.port", 38080));
        online(true);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        lastTick = System.currentTimeMillis();
        controller = Robolectric.buildActivity(MainActivityElisa.class, launcher).setup();
        BlockingQueue<String> commands = readCommands();
        List<String> shown = screen();
        print(shown);
        while (true) {
            String line = commands.poll(50, TimeUnit.MILLISECONDS);
            tick();
            if (line == null) {
                continue;
            }
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String command = line.split(" ", 2)[0];
            String argument = line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "";
            try {
                switch (command) {
                    case "quit":
                        controller.pause().stop().destroy();
                        tick();
                        backend.stop(0);
                        return;
                    case "tap": tap(argument); break;
                    case "type": type(argument); break;
                    case "enter": enter(); break;
                    case "back": back(); break;
                    case "wait": runFor((long) (Double.parseDouble(argument) * 1000)); break;
                    case "screen": print(screen()); break;
                    case "shot": shot(argument); break;
                    case "offline": online(false); break;
                    case "online": online(true); break;
                    default: System.out.println("unknown command: " + command);
                }
            } catch (RuntimeException e) {
                System.out.println("failed: " + e);
            }
            runFor(500);
            List<String> now = screen();
            printChanges(shown, now);
            shown = now;
        }
    }

    /** Runs the main looper, advancing the host's clock by the real time that passed. */
    private void tick() {
        long now = System.currentTimeMillis();
        ShadowLooper.idleMainLooper(Math.max(0, now - lastTick), TimeUnit.MILLISECONDS);
        lastTick = now;
    }

    private void runFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            tick();
        }
    }

    private static BlockingQueue<String> readCommands() {
        BlockingQueue<String> queue = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            String script = System.getProperty("start.script");
            try (BufferedReader in = new BufferedReader(script == null || script.isEmpty()
                    ? new InputStreamReader(System.in) : new FileReader(script))) {
                for (String line; (line = in.readLine()) != null; ) {
                    queue.put(line);
                }
            } catch (Exception e) {
                System.out.println("input: " + e);
            }
            queue.add("quit");
        }, "start-input");
        reader.setDaemon(true);
        reader.start();
        return queue;
    }

    /** The device's network: an active validated Wi-Fi network, or none. */
    private static void online(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, online, online
                ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(manager).setActiveNetworkInfo(info);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    /** The window roots, bottom first: the activity, then dialogs and pop-ups. */
    private static List<View> roots() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            if (root != null && root.isShown()) {
                roots.add(root);
            }
        }
        return roots;
    }

    private static List<View> visibleViews() {
        List<View> views = new ArrayList<>();
        for (View root : roots()) {
            collect(root, views);
        }
        return views;
    }

    private static void collect(View view, List<View> into) {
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

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return "";
        }
        try {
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
        return view.getContentDescription() == null ? "" : view.getContentDescription().toString();
    }

    /** The visible views as a tree: class, id name and text. */
    private static List<String> screen() {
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
        String text = text(view).replace('\n', ' ');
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
        Set<String> old = new LinkedHashSet<>(before);
        Set<String> now = new LinkedHashSet<>(after);
        int changes = 0;
        for (String line : before) {
            if (!now.contains(line)) {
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
    private static View find(String what) {
        List<View> views = visibleViews();
        for (int pass = 0; pass < 2; pass++) {
            for (int i = views.size() - 1; i >= 0; i--) {
                View view = views.get(i);
                boolean match = pass == 0 ? what.equals(idName(view)) || what.equalsIgnoreCase(text(view))
                        : text(view).toLowerCase().contains(what.toLowerCase());
                if (match) {
                    return view;
                }
            }
        }
        throw new IllegalArgumentException("no visible view named " + what);
    }

    private static void tap(String what) {
        View view = find(what);
        View target = view;
        while (target != null && !target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        if (target == null || !target.isClickable()) {
            target = view;
        }
        if (target.isFocusable()) {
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
                view.requestFocus();
                return (EditText) view;
            }
        }
        throw new IllegalStateException("no text field on screen");
    }

    private static void type(String text) {
        EditText field = focusedField();
        field.append(text);
    }

    private static void enter() {
        EditText field = focusedField();
        int action = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
        field.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
    }

    private void back() {
        List<View> roots = roots();
        View top = roots.isEmpty() ? null : roots.get(roots.size() - 1);
        Activity activity = controller.get();
        if (top != null && top != activity.getWindow().getDecorView()) {
            long now = SystemClock.uptimeMillis();
            top.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
            top.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        } else {
            activity.getOnBackPressedDispatcher().onBackPressed();
        }
    }

    /** Saves the windows as a PNG, each at its place on screen. */
    private void shot(String file) throws Exception {
        View decor = controller.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : roots()) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(file.isEmpty() ? "screen.png" : file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + (file.isEmpty() ? "screen.png" : file));
    }
}
