/*
 * Shows the file list kept in the shared AppState, grouped under category headings and filtered by
 * a search field, with a delete-all action and a way to save the adapter's selected file to a
 * location returned to onActivityResult. onCreate wires the views, colours and listeners, then
 * calls filterArquivos, which rebuilds the list the adapter shows each time the search text
 * changes. On tablets the screen is forced to landscape and gets a toggleable search bar and side
 * menu, and Back opens Arquivos instead. The download queue's receiver is registered on resume and
 * unregistered on pause only when no download is pending.
 */
package com.solranor.sophiaPadrao;

import com.google.firebase.FirebaseApp;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solranor.sophia.beans.DadosArquivos;
import com.solranor.sophia.beans.DadosArquivosHeader;
import topbar.ActionBarHelper;
import app.adapter.ArquivosAdapter;
import app.connection.AppState;
import app.connection.AppUtils;
import app.connection.LayoutLoader;
import app.connection.MenuController;
import app.download.DownloadQueue;
import app.download.FileItemController;
import permission.NetworkChecker;

import java.util.ArrayList;

public class ArquivosLista extends BaseActivity{

	private ListView listView;
	private RelativeLayout searchBar;
	private EditText searchField;
	private ImageButton searchButton;
	private LinearLayout menuLayout;
	/**
	 * The same list object is handed to ArquivosAdapter, so it is cleared and refilled in place
	 * rather than replaced, and the adapter only reflects changes after notifyDataSetChanged.
	 */
	private ArrayList arquivosList;
	private ArquivosAdapter adapter;


	/**
	 * Keeps each file whose description contains the search text, ignoring case, and sets its
	 * header text. Only the first match after a category change gets the category name. With
	 * category A holding x and y, category B holding z, and an empty search, the result is x with
	 * "A", y with "", and z with "B". The header text is written onto the DadosArquivos objects
	 * held in AppState.
	 */
	private void filterArquivos(){
		arquivosList.clear();
		ArrayList auxList = AppState.getInstance().getArquivos();
		// Remembers the last heading emitted, so consecutive matches from one category share a
		// single heading.
		String currentCategory = "";
		for(Object obj : auxList) {

			DadosArquivosHeader item = (DadosArquivosHeader) obj;
			ArrayList<DadosArquivos> arquivosInfo = item.getArquivos();

			for(DadosArquivos info : arquivosInfo){
				if (info.getDescricao().toUpperCase().contains(searchField.getEditableText().toString().toUpperCase())) {
					if(!currentCategory.equals(item.getDescricao())){
						// For a category with an empty name, currentCategory becomes " ", which
						// never equals "". Every matching file in that category therefore gets " "
						// as its header text.
						if (item.getDescricao().equals("")) {
							currentCategory = " ";
							info.setTextoTopo(" ");
						}else{
						 	info.setTextoTopo(item.getDescricao());
						 	currentCategory = item.getDescricao();
						}
					}else{
						info.setTextoTopo("");
					}
					arquivosList.add(info);
				}
			}
		}
		// The list changed in place, so the adapter is notified and the visible rows are redrawn.
		adapter.notifyDataSetChanged();
		listView.invalidateViews();
	}
	

	@Override
	public void onBackPressed(){
		// On tablets, Back replaces this screen with Arquivos with no transition animation.
		// Elsewhere it uses the default behaviour.
		if (AppUtils.isTablet(this)){
			Intent intent = new Intent(ArquivosLista.this, Arquivos.class);
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
		}else{
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.initBase(savedInstanceState, 1);
		setContentView(R.layout.arquivos_lista);

		FirebaseApp.initializeApp(getApplicationContext());

		// searchBar and menuLayout are assigned only on tablets. On other devices they stay null.
		if(AppUtils.isTablet(this)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			searchBar = (RelativeLayout) findViewById(R.id.rl_pesquisa);

			searchField = (EditText) findViewById(R.id.et_pesquisa);

			menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
			new MenuController(menuLayout, this);

			searchButton = (ImageButton) findViewById(R.id.bt_pesquisar);
			searchButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Hiding the bar also clears the text. This fires the TextWatcher, so the full
					// list is shown again.
					if(searchBar.getVisibility() == View.VISIBLE){
						searchBar.setVisibility(View.GONE);
						searchField.setText("");
						InputMethodManager imm = (InputMethodManager)getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
					}else{
						searchBar.setVisibility(View.VISIBLE);
						searchField.requestFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
					}
				}
			});
		}

		ImageButton deleteAll = (ImageButton) findViewById(R.id.bt_delete_all);

		if(AppUtils.isTablet(this)) {
			TextView actionBarTitle = findViewById(R.id.textView1);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) actionBarTitle.getLayoutParams();
			params.setMargins(430, 0, 0, 0);
			actionBarTitle.setLayoutParams(params);

			LinearLayout topSpaceXLarge = (LinearLayout) findViewById(R.id.ll_topspace_xlarge);
			topSpaceXLarge.setBackgroundColor(LayoutLoader.getColor(this, "CorEspacoSuperiorXLarge"));
		}

		deleteAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int button) {
						switch (button) {
							case DialogInterface.BUTTON_POSITIVE:
								// After the files are deleted, every entry in AppState is marked
								// as not saved so the rows stop showing them as stored.
								FileItemController fc = new FileItemController(null);
								fc.deleteFiles(ArquivosLista.this);

								ArrayList list = AppState.getInstance().getArquivos();
								for(Object obj : list){
									DadosArquivosHeader item = (DadosArquivosHeader) obj;
									ArrayList<DadosArquivos> arquivosInfo = item.getArquivos();
									for(DadosArquivos info : arquivosInfo){
										info.setArquivoSalvo(false);
									}
								}

								adapter.notifyDataSetChanged();
								listView.invalidateViews();
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								break;
						}
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(ArquivosLista.this);
				builder.setMessage(getString(R.string.deletar_todos_arquivos_pergunta))
						.setPositiveButton(getString(R.string.bt_sim), dialogClickListener)
						.setNegativeButton(getString(R.string.bt_nao), dialogClickListener).show();
			}
		});

		listView = (ListView) findViewById(R.id.lv_arquivos);

		// Looked up again here because on non-tablets the tablet branch above never assigned
		// searchField.
		searchField = (EditText)findViewById(R.id.et_pesquisa);
		// Must exist before the adapter is built and before the first filterArquivos call.
		arquivosList = new ArrayList();

		searchField.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				filterArquivos();
			}
		});

		adapter = new ArquivosAdapter(this, arquivosList);
		listView.setAdapter(adapter);


		/****Define colors*********/
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_topBar);
		linearLayout.setBackgroundColor(LayoutLoader.getColor(this, "CorArquivos"));
		
		TextView titleView = (TextView) findViewById(R.id.textView1);
		titleView.setTextColor(LayoutLoader.getColor(this, "CorTextoMenu"));
		
		LinearLayout background = (LinearLayout) findViewById(R.id.bkg_content);
		background.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoConteudo"));

		RelativeLayout searchBkg = (RelativeLayout) findViewById(R.id.rl_pesquisa);
		searchBkg.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoPesquisa"));

		searchField.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoPesquisa"));
		searchField.setTextColor(LayoutLoader.getColor(this, "CorTextoPesquisa"));

		LinearLayout searchSpace = (LinearLayout) findViewById(R.id.space_searchbar);
		searchSpace.setBackgroundColor(LayoutLoader.getColor(this, "CorEspacoBarraPesquisa"));

		LinearLayout noInfoSpace = (LinearLayout) findViewById(R.id.ll_no_info);
		noInfoSpace.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoConteudo"));

		TextView noInfo = (TextView) findViewById(R.id.tv_no_info);
		noInfo.setTextColor(LayoutLoader.getColor(this, "CorTextoPesquisa"));

		listView.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoConteudo"));

		ActionBarHelper abHelper = new ActionBarHelper(this);
		abHelper.setupDeleteAllButton();
		if (AppUtils.isTablet(this)) {
			abHelper.setupSearchButton();
		}else{
			abHelper.setupBackButton();
		}

		NetworkChecker checker = new NetworkChecker(this);
		checker.hasPermission();

		// Initial fill: with an empty search text, every file is listed.
		filterArquivos();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		// Only a successful result for request code 1 that carries data is handled. Its URI is
		// where the adapter's selected item is written.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			if (resultData != null) {
				Uri uri = resultData.getData();
				FileItemController fc = new FileItemController(adapter.getSelected());
				fc.saveToUri(this, uri);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		DownloadQueue.getInstance(this).registerReceiver();
	}

	@Override
	public void onPause() {
		// The receiver stays registered while downloads are still pending.
		if(!DownloadQueue.getInstance(this).hasPending()){
			DownloadQueue.getInstance(this).unregisterReceiver();
		}
		super.onPause();
	}
}
