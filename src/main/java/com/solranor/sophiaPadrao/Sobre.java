/*
 * Shows the about screen and applies the configured colours to its regions. The menu button
 * toggles the slide menu. A tap on the logo opens the URL from the link_fsf resource through an
 * ACTION_VIEW intent. Nothing is fetched from the network, and no state is shared with other
 * screens.
 */
package com.solranor.sophiaPadrao;

import com.google.firebase.FirebaseApp;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.connection.LayoutLoader;
import app.connection.SlideMenu;
import topbar.ActionBarHelper;

public class Sobre extends BaseActivity {

	private ImageView fsfLogo;
	private ImageButton menuButton;
	private SlideMenu menuHelper;
	private RelativeLayout layoutRoot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        initBase(savedInstanceState, 1);

        setContentView(R.layout.sobre);

        FirebaseApp.initializeApp(getApplicationContext());

		menuHelper = new SlideMenu(this);
		fsfLogo = (ImageView) findViewById(R.id.iv_fsf);
		menuButton = (ImageButton) findViewById(R.id.bt_menu);
		layoutRoot = (RelativeLayout) findViewById(R.id.RelativeLayout1);

		// Unlike the occurrences screen, this handler only toggles the menu. No view here is
		// disabled while the menu is open.
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuHelper.toggle();
			}
		});

		fsfLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The target address comes from a string resource, so the link can change without
				// code changes. The system picks the app that handles the URI.
				Uri uri = Uri.parse(getString(R.string.link_fsf));
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});

		LinearLayout topBar = (LinearLayout) findViewById(R.id.ll_topBar);
		topBar.setBackgroundColor(LayoutLoader.getColor(this, "CorSobre"));

		TextView title = (TextView) findViewById(R.id.textView1);
		title.setTextColor(LayoutLoader.getColor(this, "CorTextoMenu"));

		LinearLayout bkgContent = (LinearLayout) findViewById(R.id.bkg_content);
		bkgContent.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoConteudo"));

		LinearLayout bkgSophia = (LinearLayout) findViewById(R.id.bkg_sophia);
		bkgSophia.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoSophia"));

		TextView txtSophia = (TextView) findViewById(R.id.txt_sophia);
		txtSophia.setTextColor(LayoutLoader.getColor(this, "CorTextoSophia"));

		// Only the menu button is set up, since this screen has nothing to refresh or search.
		ActionBarHelper helper = new ActionBarHelper(this);
		helper.setupMenuButton();

    }

}
