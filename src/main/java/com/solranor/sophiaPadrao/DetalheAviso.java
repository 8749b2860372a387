/*
 * Shows one notice: its title and HTML body come from the launching intent's "titulo" and
 * "descricao" extras. The screen is tinted with colors looked up by key through LayoutLoader, and
 * the top bar gets a back button. On tablets the screen is also locked to landscape and a side
 * menu is attached.
 */
package com.solranor.sophiaPadrao;

import com.google.firebase.FirebaseApp;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.connection.AppUtils;
import app.connection.LayoutLoader;
import app.connection.MenuController;
import topbar.ActionBarHelper;

public class DetalheAviso extends BaseActivity {

    private TextView titleView;
    private WebView descriptionView;
    private LinearLayout menuLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initBase(savedInstanceState, 1);
        setContentView(R.layout.detalhe_aviso);

        // The orientation lock and side menu apply only when AppUtils reports a tablet; on phones
        // menuLayout stays null.
        if (AppUtils.isTablet(this)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            this.menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
            new MenuController(this.menuLayout, this);
        }

        FirebaseApp.initializeApp(getApplicationContext());

        titleView = (TextView) findViewById(R.id.tv_titulo);
        descriptionView = (WebView) findViewById(R.id.wv_descricao);

        //Setting Colors
        ((LinearLayout)findViewById(R.id.ll_topBar)).setBackgroundColor(LayoutLoader.getColor(this, "CorAvisos"));
        ((TextView)findViewById(R.id.textView1)).setTextColor(LayoutLoader.getColor(this, "CorTextoMenu"));
        ((LinearLayout)findViewById(R.id.bkg_content)).setBackgroundColor(LayoutLoader.getColor(this, "CorFundoConteudo"));
        titleView.setTextColor(LayoutLoader.getColor(this, "CorAvisosTitulo"));

        ActionBarHelper actionbar = new ActionBarHelper(this);
        actionbar.setupBackButton();

        //Fill_bar
        LinearLayout space_searchbar = (LinearLayout)findViewById(R.id.space_searchbar);
        // The search-bar spacer is optional in the layout, so findViewById may return null, and
        // the spacer is then skipped.
        if(space_searchbar != null){
            space_searchbar.setBackgroundColor(LayoutLoader.getColor(this, "CorEspacoBarraPesquisa"));
        }

        // The caller must start this screen with extras, because getExtras() is used without a
        // null check.
        Bundle extras = getIntent().getExtras();
        String titulo = extras.getString("titulo");
        String descricao = extras.getString("descricao");


        this.titleView.setText(titulo);

        // A transparent WebView lets the bkg_content color set above show behind the HTML.
        descriptionView.setBackgroundColor(Color.TRANSPARENT);
        // descricao is rendered as HTML markup with a null base URL, so relative links or images
        // in it have nothing to resolve against.
        descriptionView.loadDataWithBaseURL(null, descricao, "text/html", "utf-8", null);

    }

}
