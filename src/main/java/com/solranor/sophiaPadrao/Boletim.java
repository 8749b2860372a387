/*
 * Shows the report-card entries of the selected student in a searchable list. onCreate sets up the
 * views, theme colours and buttons, then calls requestBoletim. requestBoletim builds the URL and
 * sends it through VolleyConnection. On success it parses the reply with Parsers.parseBoletins,
 * and filterBoletins copies the matching entries from AppState.getBoletins into the static
 * boletins list that the adapter shows and other screens read by position. A reply carrying an
 * ExceptionDetail key is shown as an alert, and other failures offer a retry that runs
 * requestBoletim again.
 */
package com.solranor.sophiaPadrao;

import com.google.firebase.FirebaseApp;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.solranor.sophia.beans.DadosBoletim;
import com.solranor.sophia.parser.Parsers;
import com.solranor.sophiaPadrao.View.Login;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import adapter.BoletimAdapter;
import app.connection.AppState;
import app.connection.AppUtils;
import app.connection.LayoutLoader;
import app.connection.SlideMenu;
import app.connection.VolleyConnection;
import app.download.FileUtils;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.NetworkResponse;
import topbar.ActionBarHelper;

public class Boletim extends BaseActivity{	
	
	private ListView boletimList;
	
	private ImageButton menuButton;
	
	private ImageButton refreshButton;
	
	private ProgressDialog progressDialog;
	
	private EditText searchField;
	
	private SlideMenu sideMenu;
	
	private LinearLayout emptyLayout;
	
	/**
	 * Rebuilt on every request, because buildUrl resets it before appendStudentCode adds the
	 * query; repeated refreshes therefore never stack query strings.
	 */
	private String url;
	
	/**
	 * Static so other screens, such as DetalheAvaliacoes, can read entries by list position. It
	 * holds the filtered entries, so positions follow the filtered order, not the full set in
	 * AppState.
	 */
	public static ArrayList<DadosBoletim> boletins;
	
	/**
	 * The progress dialog opened here is dismissed in every branch of both callbacks below,
	 * whether the reply is data, a server error or a network failure.
	 */
	private void requestBoletim(){
		buildUrl();
		appendStudentCode();
		showProgress(true);
		VolleyConnection connection = new VolleyConnection(Boletim.this);
		connection.setListener(new VolleyConnection.ConnectionListener() {
			
			@Override
			public void onSuccess(String response) {
				Log.v(AppUtils.getAppName(), response);
				// A body containing the ExceptionDetail key is treated as a server error even
				// though the request itself succeeded. Its text comes from
				// Parsers.parseErrorMessage and is shown with a single OK button that only closes
				// the alert.
				if (response.indexOf("\"ExceptionDetail\":") > -1) {
					String errorMessage = Parsers.parseErrorMessage(response,Boletim.this);
					AlertDialog.Builder builder = new AlertDialog.Builder(Boletim.this);
					builder.setMessage(errorMessage);
					builder.setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					}).show();
					showProgress(false);
				} else {
					boolean connected = Parsers.parseBoletins(response);
					showProgress(false);
					// A false result from parseBoletins is read as a lost session. While a student
					// session is active, the user gets a retry prompt. Otherwise the
					// stored login is overwritten with an empty string and the user is sent back
					// to Login.
					if(connected){
						filterBoletins();
					}else{
						if(AppState.getInstance().isSessionActive()){
							showRetryDialog();
						} else{
							FileUtils fileUtils = new FileUtils();
							fileUtils.writeFile("",AppUtils.getLoginFile(), Boletim.this);
							Intent i = new Intent(Boletim.this,Login.class);
							startActivity(i);
							finish();
							overridePendingTransition(0, 0);
						}
					}
				}
				
			}
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onError(int errorCode, VolleyError error) {
				String errorMessage = "";
				// networkResponse is null when no HTTP reply arrived, as on a timeout or lost
				// connection. The message then stays empty, and the retry prompt is used.
				NetworkResponse networkResponse = error.networkResponse;
				if (networkResponse != null && networkResponse.data != null) {
					try {
						// Decodes the body with the charset named in the response headers;
						// Volley's parseCharset falls back to ISO-8859-1 when none is given.
						errorMessage = new String(networkResponse.data,HttpHeaderParser.parseCharset(networkResponse.headers));
					} catch (UnsupportedEncodingException e) {
						// the message stays empty
					}
				}
				if (errorMessage.indexOf("\"ExceptionDetail\":") > -1) {
					String msg = Parsers.parseErrorMessage(errorMessage,Boletim.this);
					AlertDialog.Builder builder = new AlertDialog.Builder(Boletim.this);
					builder.setMessage(msg);
					builder.setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					}).show();
					showProgress(false);
				} else {
					showProgress(false);
					showRetryDialog();
					// Appending a space turns a null message into the text "null ", so Log.v
					// always receives a string.
					Log.v(AppUtils.getAppName(), error.getMessage() + " ");
				}
				
			}
		});
		connection.sendWithToken(url);
	}
	
	/**
	 * Appends the internal code of the student chosen by getStudentIndex as the query string. This
	 * must run after buildUrl, which resets url.
	 */
	private void appendStudentCode(){
		// For example, with getStudentIndex returning 1 and the second student's internal code
		// being 42, url becomes the base URL followed by ?codigo=42.
		url+= "?codigo="+AppState.getInstance().getLoginData().getAlunos().get(AppState.getInstance().getStudentIndex())
		.getCodigoInterno();
	}
	
	/**
	 * The match is a case-insensitive substring test, so an empty search text keeps every entry.
	 * The source list comes from AppState.getBoletins, and each entry is cast to DadosBoletim.
	 */
	private void filterBoletins(){
		// Clearing in place keeps the same list object that other screens read through
		// Boletim.boletins.
		boletins.clear();
		ArrayList allBoletins = AppState.getInstance().getBoletins();
		for(Object item: allBoletins){
			if(((DadosBoletim)item).getDescricao().toUpperCase()
					.contains(searchField.getEditableText().toString().toUpperCase())){
				boletins.add((DadosBoletim) item);
			}
		}
		// The placeholder appears only when there are no entries at all with an empty search box.
		// A search that matches nothing just shows an empty list.
		if(boletins.size() == 0 && searchField.getEditableText().toString().equals("")) {
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
		// A new adapter is set on each call, so the list is rebuilt from the current contents of
		// boletins.
		BoletimAdapter boletimAdapter = new BoletimAdapter(Boletim.this,boletins);
		boletimList.setAdapter(boletimAdapter);
	}
	
	private void buildUrl(){
		url = AppState.getInstance().getSophiaUrl()+getString(R.string.url_boletim);
	}
	
	/**
	 * Each true call creates and stores a new dialog, and false dismisses only the one last
	 * stored, so every show must be paired with one dismiss.
	 */
	public void showProgress(boolean show) {
		if (show) {
			progressDialog = ProgressDialog.show(Boletim.this, "",
					getString(R.string.dialog_carregando));
		} else {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Yes runs the whole request again, with a new progress dialog; No only closes the prompt and
	 * leaves the list as it is.
	 */
	public void showRetryDialog() {
		
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					requestBoletim();
					break;
				
				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			}
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(Boletim.this);
		builder.setMessage(getString(R.string.dialog_falha_carregar))
				.setPositiveButton(getString(R.string.bt_sim), dialogClickListener)
				.setNegativeButton(getString(R.string.bt_nao), dialogClickListener).show();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.initBase(savedInstanceState, 1);
		setContentView(R.layout.boletim);
		FirebaseApp.initializeApp(getApplicationContext());
		// The static list is replaced before any adapter uses it; filterBoletins later clears and
		// refills this same object.
		boletins = new ArrayList();
		emptyLayout = (LinearLayout) findViewById(R.id.ll_no_info);
		boletimList = (ListView) findViewById(R.id.lv_boletim);
		searchField = (EditText) findViewById(R.id.et_pesquisa);
		sideMenu = new SlideMenu(this);
		LinearLayout llTopBar = (LinearLayout)findViewById(R.id.ll_topBar);
		llTopBar.setBackgroundColor(LayoutLoader.getColor(this, "CorBoletim"));
		TextView textView = (TextView)findViewById(R.id.textView1);
	    textView.setTextColor(LayoutLoader.getColor(this, "CorTextoMenu"));
	    LinearLayout bkgContent = (LinearLayout)findViewById(R.id.bkg_content);
	    bkgContent.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoConteudo"));
	    searchField.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoPesquisa"));
	    searchField.setTextColor(LayoutLoader.getColor(this, "CorTextoPesquisa"));
	    emptyLayout.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoConteudo"));
	    TextView tvNoInfo = (TextView) findViewById(R.id.tv_no_info);
	    tvNoInfo.setTextColor(LayoutLoader.getColor(this, "CorTextoPesquisa"));
	    boletimList.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoConteudo"));
	    
		ActionBarHelper helper = new ActionBarHelper(this);
		helper.setupMenuButton();
		helper.setupRefreshButton();
		
		menuButton = (ImageButton) findViewById(R.id.bt_menu);
		menuButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isOpen is read before toggle, so it reports the state before the change. The
				// list is disabled while the menu opens and enabled again while it closes, keeping
				// taps from reaching the list under the menu.
				if(!sideMenu.isOpen()){
					AppUtils.setViewsEnabled(boletimList, false);
				} else {
					AppUtils.setViewsEnabled(boletimList, true);
				}
				// Hides any keyboard raised by the search field before the menu slides.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
				sideMenu.toggle();
			}
		});
		
		refreshButton = (ImageButton) findViewById(R.id.bt_atualizar);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestBoletim();
				
			}
		});
		
		searchField.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Filtering runs after every edit on the data already loaded; no new request is
				// sent.
				filterBoletins();
				
			}
		});
		
		boletimList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView a, View v, int position, long id) {
            	Intent i = new Intent(Boletim.this,DetalheBoletim.class);
            	// The position indexes the filtered boletins list, not the full set from AppState.
            	i.putExtra("posicao", position);
            	startActivity(i);
            }
        }); 
		
		// The first load starts as soon as the screen is built; the list stays empty until the
		// reply arrives.
		requestBoletim();
		
    }
	
}
