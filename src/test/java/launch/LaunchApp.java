package launch;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program under Robolectric (its host here): Robolectric creates the manifest's Application, then this
 * launches the LAUNCHER activity (or -Dlaunch.activity=...), follows each activity that the screen starts, prints the
 * screen (views with ids and texts) to target/launch/screen.txt and writes screen.png when the graphics mode is NATIVE.
 * -Dlaunch.steps=FILE walks a job, one step a line:
 *   tap id:NAME | tap text:TEXT | type id:NAME TEXT | back | wait MS | dump | shot NAME   (# starts a comment)
 * -Dlaunch.backend=stub points the app at the backend stand-in (BackendStart).
 * Run with: mvn -q test -Pstart [-Dlaunch.activity=...] [-Dlaunch.steps=...] [-Dlaunch.graphics=LEGACY]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class LaunchApp {

    private final File out = new File(System.getProperty("launch.out", "target/launch"));
    private ActivityController<? extends Activity> current;

    @Test
    public void start() throws Exception {
        out.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        BackendStart.start(app);
        String cls = System.getProperty("launch.activity", "");
        Intent intent;
        if (cls.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (intent == null) throw new AssertionError("no LAUNCHER activity in the manifest of " + app.getPackageName());
        } else {
            intent = new Intent().setClassName(app, cls);
        }
        launch(intent);
        followStarted();
        String steps = System.getProperty("launch.steps", "");
        if (!steps.isEmpty()) {
            for (String line : Files.readAllLines(new File(steps).toPath(), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                step(line);
                followStarted();
            }
        }
        print("screen");
    }

    private void launch(Intent intent) {
        String cls = intent.getComponent().getClassName();
        Class<? extends Activity> activityClass;
        try {
            activityClass = Class.forName(cls).asSubclass(Activity.class);
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            throw new AssertionError("could not launch " + cls + ": the class is not in the build (" + e + ")", e);
        }
        System.out.println("Launching " + cls);
        current = Robolectric.buildActivity(activityClass, intent).setup().visible();
        idle();
    }

    /** Goes on to each activity that the current one started, as the system would. */
    private void followStarted() {
        for (int i = 0; i < 10; i++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null && current != null) next = shadowOf(current.get()).getNextStartedActivity();
            if (next == null || next.getComponent() == null) return;
            launch(next);
        }
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void step(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        Activity a = current.get();
        switch (w[0]) {
            case "tap": find(a, w[1] + (w.length > 2 ? " " + w[2] : "")).performClick(); break;
            case "type": ((TextView) find(a, w[1])).setText(w.length > 2 ? w[2] : ""); break;
            case "back": a.onBackPressed(); break;
            case "wait": shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(w[1]))); break;
            case "dump": System.out.println(dumpScreen()); break;
            case "shot": shot(w[1]); break;
            default: throw new IllegalArgumentException("unknown step: " + line);
        }
        idle();
    }

    private static View find(Activity a, String what) {
        View root = a.getWindow().getDecorView();
        if (what.startsWith("id:")) {
            int id = a.getResources().getIdentifier(what.substring(3), "id", a.getPackageName());
            View v = id == 0 ? null : root.findViewById(id);
            if (v == null) throw new AssertionError("no view " + what + " on " + a.getClass().getName());
            return v;
        }
        if (what.startsWith("text:")) {
            ArrayList<View> list = new ArrayList<>();
            root.findViewsWithText(list, what.substring(5), View.FIND_VIEWS_WITH_TEXT);
            if (list.isEmpty()) throw new AssertionError("no view with " + what + " on " + a.getClass().getName());
            return list.get(0);
        }
        throw new IllegalArgumentException("a view is named id:NAME or text:TEXT, not " + what);
    }

    private String dumpScreen() {
        Activity a = current.get();
        StringBuilder sb = new StringBuilder();
        sb.append("Activity: ").append(a.getClass().getName()).append('\n');
        sb.append("Title: ").append(a.getTitle()).append('\n');
        dump(a.getWindow().getDecorView(), 0, sb);
        return sb.toString();
    }

    private void print(String name) throws Exception {
        String screen = dumpScreen();
        System.out.println(screen);
        try (PrintStream ps = new PrintStream(new File(out, name + ".txt"), "UTF-8")) { ps.print(screen); }
        shot(name);
    }

    private void shot(String name) throws Exception {
        View root = current.get().getWindow().getDecorView();
        int w = root.getWidth(), h = root.getHeight();
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            System.out.println("No screenshot: graphics mode is not NATIVE");
        } else if (w > 0 && h > 0) {
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(out, name + ".png");
            try (OutputStream os = new FileOutputStream(png)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, os); }
            System.out.println("Screenshot: " + png.getAbsolutePath() + " (" + w + "x" + h + ")");
        } else {
            System.out.println("No screenshot: the window has size " + w + "x" + h);
        }
    }

    private static void dump(View v, int depth, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try { sb.append(" #").append(v.getResources().getResourceEntryName(v.getId())); }
            catch (Resources.NotFoundException e) { sb.append(" #0x").append(Integer.toHexString(v.getId())); }
        }
        if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
        sb.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
          .append(v.getWidth()).append('x').append(v.getHeight()).append("]\n");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, sb);
        }
    }
}
