/*
 * Runs as a single JUnit test driven by system properties. Each step acts on the current activity,
 * and then Host.follow replaces current with whatever was started, so the next step always sees
 * the newest screen. tap and print both look at the dialog returned by Host.dialog, when there is
 * one, ahead of the activity. The "screen" property gives the PNG's output path.
 */
package testsupport;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.solranor.sophiaPadrao.View.Splash;

import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user would (README): Splash under Robolectric against the stand-in servers,
 * following the activities it starts. -Dsteps="type et_cod_escola Aur; click Colégio Aurora; ..."
 * types into a field (by id), taps the view or row showing a text, or goes "back"; -Dtablet=true
 * starts it as a tablet. It prints the texts of the screen it reaches and saves it as screen.png
 * in the build folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Rule
    public AppProcess app = new AppProcess();

    /**
     * The activity the next step acts on; it is replaced after the start and after every step.
     */
    private Activity current;

    @Test
    public void run() throws Exception {
        if (Boolean.getBoolean("tablet")) {
            // The leading "+" adds these qualifiers to the current ones instead of replacing them.
            RuntimeEnvironment.setQualifiers("+sw800dp-w1280dp-h800dp-land");
        }
        current = Host.start(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
        current = Host.follow(current);
        // With no steps the split yields one empty string, which matches no branch, so only a
        // follow runs.
        for (String step : System.getProperty("steps", "").split(";")) {
            // A limit of 3 keeps spaces in the text to type: "type et_cod_escola Col A" gives the
            // id name and "Col A".
            String[] words = step.trim().split(" ", 3);
            if (words[0].equals("type")) {
                int id = current.getResources().getIdentifier(words[1], "id", current.getPackageName());
                // getIdentifier returns 0 for an unknown name, and an id that the current layout
                // lacks also fails, with a message naming the screen.
                if (id == 0 || current.findViewById(id) == null) {
                    throw new IllegalArgumentException(current.getClass().getSimpleName() + " has no field " + words[1]);
                }
                Host.type(current, id, words[2]);
            } else if (words[0].equals("click")) {
                // substring(6) removes "click " (six characters), so "click Colégio Aurora" taps
                // "Colégio Aurora".
                tap(step.trim().substring(6));
            } else if (words[0].equals("back")) {
                current.onBackPressed();
            }
            // A step with any other first word does nothing, but follow still runs.
            current = Host.follow(current);
        }
        View dialog = Host.dialog();
        System.out.println("Screen: " + current.getClass().getSimpleName() + (dialog != null ? " with a dialog" : ""));
        print(current.getWindow().getDecorView());
        if (dialog != null) {
            print(dialog);
        }
        // The bitmap takes the decor view's laid-out size, and ARGB_8888 keeps alpha.
        Bitmap bitmap = Bitmap.createBitmap(current.getWindow().getDecorView().getWidth(),
                current.getWindow().getDecorView().getHeight(), Bitmap.Config.ARGB_8888);
        current.getWindow().getDecorView().draw(new Canvas(bitmap));
        if (dialog != null) {
            Canvas canvas = new Canvas(bitmap);
            // Centres the dialog: on a 1080×1920 screen an 800×600 dialog is moved by 140 and 660.
            canvas.translate((bitmap.getWidth() - dialog.getWidth()) / 2f, (bitmap.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        // try-with-resources closes the file even if compress throws.
        try (FileOutputStream out = new FileOutputStream(System.getProperty("screen"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + System.getProperty("screen"));
    }

    private void tap(String text) {
        // When a dialog is open only it is searched, so text behind the dialog can't be tapped.
        View root = Host.dialog() != null ? Host.dialog() : current.getWindow().getDecorView();
        View view = Host.find(root, text);
        if (view == null) {
            throw new IllegalArgumentException("Nothing shows \"" + text + "\"");
        }
        // Walks up from the matched view. A view whose parent is an AdapterView goes through
        // performItemClick with its position, so list listeners fire; otherwise the first
        // clickable view on the way up gets the click.
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.isClickable()) {
                v.performClick();
                return;
            }
        }
        // When no list and no clickable view is found on the way up, the matched view is clicked
        // anyway.
        view.performClick();
    }

    private static void print(View view) {
        // A view that is not shown is skipped together with all its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Editable fields are printed in brackets so that input can be told apart from labels.
            System.out.println("  " + (view instanceof EditText ? "[" + ((TextView) view).getText() + "]"
                    : ((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
