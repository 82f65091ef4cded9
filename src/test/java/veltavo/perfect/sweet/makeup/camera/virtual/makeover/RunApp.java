/*
 * Builds the start activity from the manifest's launcher or from a named class, brings it up, and
 * idles the main looper for a set time, all inside ExitTrap, so an exit during setup or idling is
 * printed instead of ending the run. It then reports what it finds: the activity's component, its
 * view tree, a PNG of the decor view, whether it is finishing, and each activity it asked to
 * start.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


/**
 * Starts the app as Android would: the Application, then the manifest's launcher activity (or the
 * activity named by -Dapp.start=ClassName, for a screen behind the splash). Prints the view tree
 * and writes target/screenshots/app.png. The local content server (stubs/server) runs beside it,
 * and the phone's storage is mounted with free space (AppStart.phoneStorage).
 * Run: mvn -B test -Dtest=RunApp (plain `mvn test` skips it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    @Test
    public void run() throws Exception {
        System.out.println("[app] application " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("[app] local content server " + LocalServerSetup.start().baseUrl());
        AppStart.phoneStorage();
        Intent intent;
        // An empty app.start, which is the default, selects the launcher.
        String start = System.getProperty("app.start", "");
        if (start.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // Takes the first activity that answers MAIN/LAUNCHER in this package; get(0) throws
            // if the manifest declares none.
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
            intent = main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        } else {
            // app.start must be a fully qualified class name, since Class.forName below loads it
            // exactly as given.
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), start);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        try (ExitTrap trap = ExitTrap.install()) {
            try {
                // An exit during create, start, resume or making the activity visible arrives as a
                // SecurityException; the run carries on with whatever state the activity had
                // reached.
                controller.setup().visible();
            } catch (SecurityException e) {
                System.out.println("[app] " + e);
            }
            // Idles in 100 ms steps until app.wait milliseconds have passed, 1000 by default; with
            // -Dapp.wait=250 it runs three steps, at 0, 100 and 200.
            for (long waited = 0; waited < Long.getLong("app.wait", 1000); waited += 100) {
                try {
                    // An exit during one step is printed, and the next step still runs.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                } catch (SecurityException e) {
                    System.out.println("[app] " + e);
                }
            }
            // Only the last exit status is kept, because each checkExit overwrites it.
            if (trap.status != null) {
                System.out.println("[app] the app closed itself: System.exit(" + trap.status + ")");
            }
        }
        // Returns the instance built above, whether or not setup finished.
        Activity activity = controller.get();
        System.out.println("[app] started " + activity.getComponentName().flattenToShortString());
        dump(activity.getWindow().getDecorView(), "");
        System.out.println("[app] screenshot " + capture(activity, "app").getAbsolutePath());
        System.out.println("[app] " + cls.getSimpleName() + (activity.isFinishing() ? " finished" : " still shown"));
        // Drains the queue of started activities and prints each one; an intent with no component
        // prints its action instead.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("[app] started next: " + (next.getComponent() != null ? next.getComponent().getShortClassName() : next.getAction()));
        }
    }

    /**
     * Draws the root view into a bitmap of its laid-out size; a root with zero width or height
     * makes createBitmap throw.
     */
    static File capture(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/screenshots/" + name + ".png");
        // Creates target/screenshots under the working directory if it is missing; an existing
        // file of the same name is overwritten.
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }

    /**
     * Prints one line per view, with children indented two spaces deeper than their parent;
     * positions are relative to the parent, and both invisible and gone views are marked hidden.
     */
    private static void dump(View v, String indent) {
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println("[app] " + indent + v.getClass().getSimpleName() + text + " " + v.getWidth() + "x" + v.getHeight()
                + " at " + v.getLeft() + "," + v.getTop() + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
