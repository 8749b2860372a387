package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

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

    private Activity current;

    @Test
    public void run() throws Exception {
        if (Boolean.getBoolean("tablet")) {
            RuntimeEnvironment.setQualifiers("+sw600dp-land");
        }
        current = Robolectric.buildActivity(Splash.class).setup().get();
        current = Host.follow(current);
        for (String step : System.getProperty("steps", "").split(";")) {
            String[] words = step.trim().split(" ", 3);
            if (words[0].equals("type")) {
                int id = current.getResources().getIdentifier(words[1], "id", current.getPackageName());
                Host.type(current, id, words[2]);
            } else if (words[0].equals("click")) {
                tap(step.trim().substring(6));
            } else if (words[0].equals("back")) {
                current.onBackPressed();
            }
            current = Host.follow(current);
        }
        View screen = dialog() != null ? dialog().getWindow().getDecorView() : current.getWindow().getDecorView();
        System.out.println("Screen: " + current.getClass().getSimpleName() + (dialog() != null ? " with a dialog" : ""));
        print(current.getWindow().getDecorView());
        if (dialog() != null) {
            print(screen);
        }
        Bitmap bitmap = Bitmap.createBitmap(current.getWindow().getDecorView().getWidth(),
                current.getWindow().getDecorView().getHeight(), Bitmap.Config.ARGB_8888);
        current.getWindow().getDecorView().draw(new Canvas(bitmap));
        if (dialog() != null) {
            Canvas canvas = new Canvas(bitmap);
            canvas.translate((bitmap.getWidth() - screen.getWidth()) / 2f, (bitmap.getHeight() - screen.getHeight()) / 2f);
            screen.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(System.getProperty("screen"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + System.getProperty("screen"));
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void tap(String text) {
        View root = dialog() != null ? dialog().getWindow().getDecorView() : current.getWindow().getDecorView();
        View view = find(root, text);
        if (view == null) {
            throw new IllegalArgumentException("Nothing shows \"" + text + "\"");
        }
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
        view.performClick();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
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
