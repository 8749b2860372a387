/*
 * Styles a screen's top bar and reveals its optional buttons. Construction colors the bar, sets
 * its logo and may resize it, so the layout holding bkg_top_bar must already exist. Each setup
 * method then colors one button with CorNavigationBar and makes it visible. On phones the menu and
 * back buttons exclude each other: whichever setup runs last decides which one shows.
 */
package topbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solranor.sophiaPadrao.R;

import app.connection.AppUtils;
import app.connection.DeviceUtils;
import app.connection.LayoutLoader;

public class ActionBarHelper {
    private Activity activity;
    private Context appContext;
    private View rootView;

    /**
     * When a root view was given, lookups stay inside it, so the helper also works on an inflated
     * view that is not the activity's content view.
     */
    private View findView(int id) {
        if (this.rootView != null) {
            return this.rootView.findViewById(id);
        }
        return this.activity.findViewById(id);
    }

    private void setupTopBar() {
        RelativeLayout topBar = (RelativeLayout) findView(R.id.bkg_top_bar);
        // The bar color comes from the CorTopBar entry that LayoutLoader resolves.
        topBar.setBackgroundColor(LayoutLoader.getColor(this.activity, "CorTopBar"));
        // The 50dp height is forced only up to UPSIDE_DOWN_CAKE. The cast requires the bar's
        // parent to be a LinearLayout.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            LinearLayout.LayoutParams topBarLayoutParams = (LinearLayout.LayoutParams) topBar.getLayoutParams();
            topBarLayoutParams.height = (int) DeviceUtils.dpToPx(this.appContext, 50.0f);
            topBar.setLayoutParams(topBarLayoutParams);
        }
        LayoutLoader.setViewImage(this.activity, (ImageView) findView(R.id.top_bar_logo), "logo_menu.png");
    }

    public void setupBackButton() {
        // On phones the back button replaces the menu button; on tablets both may show.
        if (!AppUtils.isTablet(this.activity)) {
            findView(R.id.bt_menu).setVisibility(View.GONE);
        }
        Button backButton = (Button) findView(R.id.bt_back_button);
        backButton.setText(" < ");
        backButton.setTextColor(LayoutLoader.getColor(this.appContext, "CorNavigationBar"));
        backButton.setVisibility(View.VISIBLE);
        // Tablets get an 80dp tall button with 50sp text. The cast requires a RelativeLayout
        // parent.
        if (AppUtils.isTablet(this.activity)) {
            RelativeLayout.LayoutParams backButtonLayoutParams = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
            backButtonLayoutParams.height = (int) DeviceUtils.dpToPx(this.appContext, 80.0f);
            backButton.setLayoutParams(backButtonLayoutParams);
            backButton.setTextSize(50.0f);
        }
        // A click finishes the host activity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionBarHelper.this.activity.finish();
            }
        });
    }

    public void setupAddButton() {
        Context context = this.activity.getApplicationContext();
        ImageButton addButton = (ImageButton) findView(R.id.bt_add);
        // SRC_IN keeps the icon's shape and alpha but replaces its colors with the navigation bar
        // color.
        addButton.getDrawable().setColorFilter(LayoutLoader.getColor(context, "CorNavigationBar"), PorterDuff.Mode.SRC_IN);
        addButton.setVisibility(View.VISIBLE);
    }

    public void setupArchiveButton() {
        Context context = this.activity.getApplicationContext();
        ImageButton archiveButton = (ImageButton) findView(R.id.bt_archive);
        archiveButton.getDrawable().setColorFilter(LayoutLoader.getColor(context, "CorNavigationBar"), PorterDuff.Mode.SRC_IN);
        archiveButton.setVisibility(View.VISIBLE);
    }

    public void setupDeleteAllButton() {
        ImageButton deleteAllButton = (ImageButton) findView(R.id.bt_delete_all);
        deleteAllButton.getDrawable().setColorFilter(LayoutLoader.getColor(this.appContext, "CorNavigationBar"), PorterDuff.Mode.SRC_IN);
        deleteAllButton.setVisibility(View.VISIBLE);
    }

    public void setupLogoffButton() {
        Button logoffButton = (Button) findView(R.id.bt_logoff);
        // The logoff button is text, so its text color is set instead of an icon filter.
        logoffButton.setTextColor(LayoutLoader.getColor(this.activity, "CorNavigationBar"));
        logoffButton.setVisibility(View.VISIBLE);
    }

    public void setupMenuButton() {
        // On tablets this does nothing, and the back button keeps its state.
        if (!AppUtils.isTablet(this.activity)) {
            ImageButton menuButton = (ImageButton) findView(R.id.bt_menu);
            menuButton.getDrawable().setColorFilter(LayoutLoader.getColor(this.appContext, "CorNavigationBar"), PorterDuff.Mode.SRC_IN);
            menuButton.setVisibility(View.VISIBLE);
            // Hiding back here undoes a previous setupBackButton call on phones.
            findView(R.id.bt_back_button).setVisibility(View.GONE);
        }
    }

    public void setupRefreshButton() {
        ImageButton refreshButton = (ImageButton) findView(R.id.bt_atualizar);
        refreshButton.getDrawable().setColorFilter(LayoutLoader.getColor(this.appContext, "CorNavigationBar"), PorterDuff.Mode.SRC_IN);
        refreshButton.setVisibility(View.VISIBLE);
    }

    public void setupSearchButton() {
        ImageButton searchButton = (ImageButton) findView(R.id.bt_pesquisar);
        searchButton.getDrawable().setColorFilter(LayoutLoader.getColor(this.appContext, "CorNavigationBar"), PorterDuff.Mode.SRC_IN);
        searchButton.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the activity's own view tree for every lookup, and styles the top bar immediately.
     */
    public ActionBarHelper(Activity activity) {
        this.activity = activity;
        this.appContext = this.activity.getApplicationContext();
        this.rootView = null;
        setupTopBar();
    }

    /**
     * rootView narrows every later findView lookup to that view's subtree; the activity is still
     * used for colors and finish.
     */
    public ActionBarHelper(Activity activity, View rootView) {
        this.activity = activity;
        this.appContext = this.activity.getApplicationContext();
        this.rootView = rootView;
        setupTopBar();
    }
}
