/*
 * Drives the app by hand rather than as a test. System properties choose screen qualifiers, the
 * launch intent's action and shared stream, a picked folder, run time and a list of taps. It
 * starts the launcher activity and lets the main looper run alongside the real clock, drawing a
 * frame after each tap. It then prints the scope's last-frame figures, the view tree of the
 * activity and of each window above it, and every file under the files dir and public Downloads.
 * Finally it writes a PNG per window.
 */
package com.mideto.hscope.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app under Robolectric as a person would open it: the Application, then the launcher
 * activity to RESUMED; runs the main looper for a while, prints the view tree (class, id, bounds, text)
 * and writes a PNG of the window. Not part of the test suite (surefire excludes it).
 *
 *   mvn -q test -Dtest=RunApp [-Dapp.png=target/screens/start.png] [-Dapp.seconds=3]
 *       [-Dapp.action=android.intent.action.SEND -Dapp.stream=/path/file.zip]      (a shared zip)
 *       [-Dapp.action=android.hardware.usb.action.USB_DEVICE_ATTACHED]              (an attached USB device)
 *       [-Dapp.qualifiers=w800dp-h480dp-land]
 *       [-Dapp.folder=true]   (a documents folder picked, as Settings page 7 asks once; see PickedFolder)
 *       [-Dapp.taps="modulesBtn demoBtn"]   (taps each named view in turn, see Taps; the looper runs -Dapp.tapms, 2000 ms, after each;
 *                                             xy:graph:X,Y taps a point of the view, such as a graph menu button printed as "menu")
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        // Qualifiers must be set before the activity is built; the default is an 800x480 dp
        // landscape mdpi screen.
        RuntimeEnvironment.setQualifiers(System.getProperty("app.qualifiers", "w800dp-h480dp-land-mdpi"));
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("[RunApp] application: " + app.getClass().getName());
        // The launch intent names the launcher activity's component, which is kept even when the
        // action is replaced below.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String action = System.getProperty("app.action", "");
        if (!action.isEmpty()) {
            intent.setAction(action);
            String stream = System.getProperty("app.stream", "");
            if (!stream.isEmpty()) {
                // The zip type and EXTRA_STREAM are added only when a stream path is given along
                // with an action.
                intent.setType("application/zip");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(stream)));
            }
        }
        // The activity class is read from the intent's component; setup drives it through create,
        // start and resume.
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        // The folder is picked after setup, so the first start runs without it and only later
        // reads see it.
        if (Boolean.getBoolean("app.folder")) PickedFolder.pick();
        // The run length is in seconds and may be fractional; app.seconds=1.5 gives a deadline
        // 1500 ms from now.
        long until = System.currentTimeMillis() + (long) (1000 * Double.parseDouble(System.getProperty("app.seconds", "3")));
        while (System.currentTimeMillis() < until) {
            // Each pass advances the looper 100 ms but takes at least 20 ms of real time, so
            // looper time can run well ahead of the real deadline.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        Activity activity = controller.get();
        System.out.println("[RunApp] started " + activity.getClass().getName());
        android.app.ActivityManager.MemoryInfo memory = new android.app.ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30; // the host reports no memory, as no phone does (the settings' system page shows shares of it)
        // Set after the start wait, so only memory reads made from here on see the 4 GiB total.
        shadowOf((android.app.ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        long tapMs = Long.parseLong(System.getProperty("app.tapms", "2000"));
        View root = activity.getWindow().getDecorView();
        // Draws once before any tap, so graphs have laid out their plots when the first tap looks
        // for positions.
        frame(root);
        // An empty property splits to one empty name, which both checks below skip.
        for (String name : System.getProperty("app.taps", "").trim().split("\\s+")) {
            if (!name.isEmpty()) System.out.println(Taps.tap(activity, name, tapMs));
            if (!name.isEmpty()) frame(root);
        }
        if (activity instanceof com.mideto.hscope.MainActivity) figures(((com.mideto.hscope.MainActivity) activity).scopeState);
        dump(root, "");
        java.util.List<View> windows = Taps.windows(activity);
        // windows includes the activity's own root; removing it leaves only the windows shown over
        // it.
        windows.remove(root);
        for (View w : windows) {
            System.out.println("[RunApp] window over it: " + w.getClass().getSimpleName());
            dump(w, "");
        }
        // The app's private files dir and the public Downloads folder, each listed recursively.
        for (File dir : new File[] {activity.getFilesDir(), android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS)}) {
            for (File f : walk(dir, new java.util.ArrayList<>())) System.out.println("[RunApp] file " + f + " (" + f.length() + " bytes)");
        }
        String png = System.getProperty("app.png", "target/screens/start.png");
        write(root, png);
        // Each extra window gets its own file: "target/screens/start.png" gives
        // "target/screens/start-window1.png" for the first.
        for (int i = 0; i < windows.size(); i++) write(windows.get(i), png.replaceAll("\\.png$", "") + "-window" + (i + 1) + ".png");
    }

    /** The scope's figures of the last frame, as its stats lines show them: each channel on, the math channel, the trigger's crossing. */
    private static void figures(com.mideto.Session s) {
        // Nothing is printed until the session has data from at least one frame.
        if (s == null || !s.hasData) return;
        // Holds the session's lock while reading, so code updating it under the same lock cannot
        // change values mid-print.
        synchronized (s) {
            for (int i = 0; i < 4; i++) {
                com.mideto.StatsAccumulator c = s.getTrigger(i);
                // Only enabled channels are printed; each uses that channel's StatsAccumulator
                // from getTrigger.
                if (s.isChannelEnabled(i)) System.out.printf("[RunApp] %s min %.3f max %.3f RMS %.3f%n", s.getChannelName(i), c.min, c.max, c.stdDev);
            }
            com.mideto.ScopeEngine math = com.mideto.ScopeEngine.getInstance();
            com.mideto.StatsAccumulator m = math.scope.calc;
            // The math line appears only while the engine runs; its mode index picks the name from
            // getModeNames.
            if (math.running) System.out.printf("[RunApp] math %s min %.3f max %.3f RMS %.3f%n", com.mideto.ScopeEngine.getModeNames()[math.mode], m.min, m.max, m.stdDev);
            com.mideto.TriggerController t = com.mideto.TriggerController.instance;
            com.mideto.TriggerController.SampleTracker k = com.mideto.TriggerController.tracker;
            // Index of the record's centre: with 1000 samples c is 500, and the line prints
            // samples 499 and 500.
            int c = s.sampleCount / 2;
            System.out.printf("[RunApp] trigger mode %d on CH%d %s at %.2f V: crossing found at sample %d of %d; at the record's centre CH%d goes %.4f -> %.4f V%n", t.mode, t.index + 1,
                    t.flags == 0 ? "rising" : "falling", t.scale, k.crossingIndex, k.size, t.index + 1, s.getSamples(t.index)[c - 1], s.getSamples(t.index)[c]);
        }
    }

    /** What the app saved (recordings, logs, exports). */
    private static java.util.List<File> walk(File dir, java.util.List<File> found) {
        // listFiles gives null for a missing or unreadable folder, which then adds nothing.
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) if (f.isDirectory()) walk(f, found); else found.add(f);
        return found;
    }

    /**
     * A device draws the window whenever a view asks (postInvalidate); Robolectric draws none. A graph's first draw
     * measures its axis labels and lays the plot out again, so the next frame is the one a person sees.
     */
    private static void frame(View root) {
        // The bitmap is thrown away; only the draw's side effects on layout matter. The root must
        // already have a non-zero size, which createBitmap requires.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void write(View root, String png) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(png).getAbsoluteFile();
        // Creates any missing parent folders, so a path under target/screens works on a clean
        // build.
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("[RunApp] screenshot: " + out);
    }

    private static void dump(View v, String indent) throws IllegalAccessException {
        // A GONE view is skipped with its whole subtree; an INVISIBLE one is still printed and
        // marked.
        if (v.getVisibility() == View.GONE) return;
        StringBuilder sb = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException e) {
                // Ids with no resource entry, such as generated ones, make the lookup throw and
                // are printed in hex instead.
                sb.append(" #0x").append(Integer.toHexString(v.getId()));
            }
        }
        int[] loc = new int[2];
        // Position in window coordinates, the same ones Taps uses when it aims.
        v.getLocationInWindow(loc);
        sb.append(" [").append(loc[0]).append(',').append(loc[1]).append(' ')
          .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v.getVisibility() == View.INVISIBLE) sb.append(" invisible");
        if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
        System.out.println(sb);
        if (v instanceof com.mideto.ScopeView) { // the graph's own menu: buttons it draws and taps itself, in the graph's pixels (tap with xy:)
            // Reflection over TopMenuController's public ShapeView fields, read from the graph's
            // markers object; each prints its name, bounds and whether it is hidden.
            for (java.lang.reflect.Field f : com.mideto.TopMenuController.class.getFields()) {
                if (f.getType() != com.mideto.ShapeView.class) continue;
                com.mideto.ShapeView b = (com.mideto.ShapeView) f.get(((com.mideto.ScopeView) v).markers);
                System.out.println(indent + "  menu " + f.getName() + " " + b.bounds.toShortString() + (b.visible ? "" : " hidden"));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children are indented two more spaces per level.
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
