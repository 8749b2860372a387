/*
 * Shows a static about screen. It sets up the side menu, colors the bars, panels and text through
 * LayoutLoader color keys, and opens the address held in the link_fsf string resource when the
 * logo is tapped. Nothing is fetched from the server here.
 */
package com.solranor.sophiaPadrao;

import com.google.firebase.FirebaseApp;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.connection.LayoutLoader;
import app.connection.MenuController;
import topbar.ActionBarHelper;

public class XSobre extends BaseActivity {

	private ImageView logoImage;
	private LinearLayout menuLayout;

	@Override
	protected void onCreate(Bundle state) {

		// initBase runs before setContentView, as on the other screens.
		super.initBase(state, 1);
		setContentView(R.layout.sobre);
		FirebaseApp.initializeApp(
				this.getApplicationContext());

		logoImage = (ImageView) findViewById(R.id.iv_fsf);
		menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
		
		// Built with the menu layout and this activity; no reference to it is kept.
		MenuController menuControl = new MenuController(menuLayout, XSobre.this);
		
		

		// Tapping the logo sends an ACTION_VIEW intent for the parsed URI, so the system chooses
		// the app that opens it.
		logoImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(getString(R.string.link_fsf));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);

			}
		});

		((LinearLayout) findViewById(R.id.ll_topspace_xlarge))
				.setBackgroundColor(LayoutLoader.getColor(XSobre.this,
						"CorEspacoSuperiorXLarge"));

		((LinearLayout) findViewById(R.id.ll_topBar))
				.setBackgroundColor(LayoutLoader.getColor(XSobre.this,
						"CorSobre"));

		((TextView) findViewById(R.id.textView1))
				.setTextColor(LayoutLoader.getColor(XSobre.this,
						"CorTextoMenu"));

		((LinearLayout) findViewById(R.id.bkg_content))
				.setBackgroundColor(LayoutLoader.getColor(XSobre.this,
						"CorFundoConteudo"));

		((LinearLayout) findViewById(R.id.bkg_sophia))
				.setBackgroundColor(LayoutLoader.getColor(XSobre.this,
						"CorFundoSophia"));

		((TextView) findViewById(R.id.txt_sophia))
				.setTextColor(LayoutLoader.getColor(XSobre.this,
						"CorTextoSophia"));

		// Only the constructor runs here; neither setupRefreshButton nor setupSearchButton is
		// called on this screen.
		new ActionBarHelper(XSobre.this);
	}

}
