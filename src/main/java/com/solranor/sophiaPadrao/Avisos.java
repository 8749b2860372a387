/*
 * Loads the selected student's notices from the server and shows them in a list filtered by title;
 * tapping a row opens DetalheAviso. loadAvisos builds the URL, shows a progress dialog and sends
 * the request. A response containing "ExceptionDetail" shows the server's message. A parse failure
 * either offers a retry or, when the session is no longer active, clears the login file and opens
 * Login. After a successful load, filterAvisos rebuilds the list from AppState and, if a
 * notification is pending, opens the matching notice or reports that it was not found. Opening the
 * slide menu disables the search field and the list until the menu is toggled closed.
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
import com.solranor.sophia.beans.DadosAlunos;
import com.solranor.sophia.beans.DadosAviso;
import com.solranor.sophia.parser.Parsers;
import com.solranor.sophiaPadrao.View.Login;
import topbar.ActionBarHelper;
import app.adapter.AvisosAdapter;
import app.connection.AppState;
import app.connection.AppUtils;
import app.connection.VolleyConnection.ConnectionListener;
import app.connection.LayoutLoader;
import app.connection.SlideMenu;
import app.connection.VolleyConnection;
import app.download.FileUtils;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class Avisos extends BaseActivity{

	private ListView listView;
	private ImageButton menuButton;
	private ImageButton refreshButton;
	private EditText searchField;
	private LinearLayout noInfoLayout;
	private SlideMenu menuToggle;
	private ArrayList avisosList;
	/**
	 * Rebuilt on every load. buildUrl resets it and appendUserParams then adds the query, so the
	 * two must run in that order or parameters pile up.
	 */
	private String url; 
	/**
	 * Holds only the most recent dialog; each showProgress(true) replaces it.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Each call, including retries from showLoadError, builds a new request and shows a new
	 * progress dialog.
	 */
	private void loadAvisos(){
		buildUrl();
		appendUserParams();
		showProgress(true);
		
		VolleyConnection service = new VolleyConnection(this);
		service.setListener(new ConnectionListener() {
			@Override
			public void onStart() {}
			
			@Override
			public void onSuccess(String resposta) {
				Log.i("Sophia", "RESPOSTA: "+resposta);

				// Server-side errors arrive as a body containing this marker. Its message is shown
				// and parsing is skipped.
				if(resposta.indexOf("\"ExceptionDetail\":") > -1){
					String msg = Parsers.parseErrorMessage(resposta, Avisos.this);
					AlertDialog.Builder builder = new AlertDialog.Builder(Avisos.this);
					builder.setMessage(msg);
					builder.setNegativeButton(getString(R.string.bt_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int id) {
								}
							}).show();
					showProgress(false);
					return;
				}

				boolean success = Parsers.parseAvisos(resposta);

				showProgress(false);
				// On success the list is rebuilt from AppState, which also consumes any pending
				// notification.
				if(success){
					filterAvisos();
				}else{
					// Clears the pending-notification flag, which filterAvisos otherwise treats as a pending
					// notification target.
					AppState.getInstance().setNotificationPending(false);
					// With an active session only a retry dialog is offered. Otherwise the stored
					// login file is overwritten with empty content and the user is sent to Login.
					if(AppState.getInstance().isSessionActive()){
						showLoadError();
					}else{
						FileUtils fileUtil = new FileUtils();
						fileUtil.writeFile("", AppUtils.getLoginFile(), Avisos.this);
						Intent intent = new Intent(Avisos.this, Login.class);
						startActivity(intent);
						finish();
						overridePendingTransition(0, 0);
					}
				}
			}
			
			@Override
			public void onError(int errorCode, VolleyError error) {
				// The error body is decoded with the charset from the response headers. With no
				// response or a decoding failure it stays empty and falls through to the generic
				// retry dialog.
				String body = "";
				NetworkResponse errorRes = error.networkResponse;
				if (errorRes != null && errorRes.data != null) {
					try {
						body = new String(errorRes.data, HttpHeaderParser.parseCharset(errorRes.headers));
					} catch (UnsupportedEncodingException e) {
						// Couldn't properly decode data to string
						body = "";
					}
				}

				// Same error-marker handling as in onSuccess, applied to an HTTP error body.
				if(body.indexOf("\"ExceptionDetail\":") > -1){
					String msg = Parsers.parseErrorMessage(body, Avisos.this);

					AlertDialog.Builder builder = new AlertDialog.Builder(Avisos.this);
					builder.setMessage(msg);
					builder.setNegativeButton(getString(R.string.bt_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int id) {
								}
							}).show();
					showProgress(false);
					return;
				}
				showProgress(false);
				// A failed load drops the pending notification, so it is not acted on by a later
				// filterAvisos.
				AppState.getInstance().setNotificationPending(false);
				showLoadError();
				Log.v(AppUtils.getAppName(), "onErro notification = " + error.getMessage() + " " + errorCode + " - " + body);

			}
		});
		service.sendWithToken(url);
	}
	
	private void appendUserParams(){
		// Picks the student at index getStudentIndex from the login data. The query string uses
		// that student's codes and roles.
		DadosAlunos aluno = AppState.getInstance().getLoginData().getAlunos().get(AppState.getInstance().getStudentIndex());
		// Starts the query string with '?'. This assumes url holds exactly what buildUrl produced.
		url += "?codigo="+aluno.getCodigoInterno();
		url += "&tipoUsuario="+aluno.getTipoUsuario();
		url += "&responsavelFinanceiro="+aluno.getResponsavelFinanceiro();
		url += "&responsavelPedagogico="+aluno.getResponsavelPedagogico();
	}
	
	/**
	 * Keeps notices whose title contains the search text, ignoring case, and builds a new adapter
	 * each time. The no-info panel appears only when nothing matched and the search is empty. An
	 * unmatched non-empty search shows an empty list without the panel.
	 */
	private void filterAvisos(){
		avisosList.clear();
		ArrayList auxList = AppState.getInstance().getAvisos();
		
		for (Object obj : auxList) {
			
			DadosAviso item = (DadosAviso) obj;

			if (item.getTitulo().toUpperCase().contains(searchField.getEditableText().toString().toUpperCase())) {
				avisosList.add(item);

			}
		}
		
		if(avisosList.size() == 0 && searchField.getEditableText().toString().equals("")){
			noInfoLayout.setVisibility(View.VISIBLE);
		}else{
			noInfoLayout.setVisibility(View.GONE);
		}
		
		AvisosAdapter avisosAdapter = new AvisosAdapter(this, avisosList, listView);
		listView.setAdapter(avisosAdapter);

		//notificacao
		if(AppState.getInstance().isNotificationPending()) {
			AppState.getInstance().setNotificationPending(false);
			int selectedId = AppState.getInstance().getNotificationId();
			auxList = AppState.getInstance().getAvisos();
			boolean found=false;

			// Searches the full AppState list rather than the filtered one, matching getCodigo
			// against the notification id. The first match opens DetalheAviso.
			for (Object obj : auxList) {

				DadosAviso item = (DadosAviso) obj;

				if (item.getCodigo()==selectedId) {
					found = true;
					Intent intent = new Intent(this, DetalheAviso.class);
					intent.putExtra("titulo", item.getTitulo());
					intent.putExtra("descricao", item.getDescricao());

					startActivity(intent);
					break;

				}
			}
			// No notice carries the notification id, so an explanatory dialog is shown. It can
			// only be closed with its OK button.
			if(!found){
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.infoDialogNotificacaoAlunoNaoEncontrado))
						.setCancelable(false)
						.setPositiveButton("OK", dialogClickListener);

				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}
	
	private void buildUrl(){
		url = AppState.getInstance().getSophiaUrl()+getString(R.string.url_avisos);
	}
	
	/**
	 * Failures are caught and logged. For example, dismissing before any show leaves
	 * progressDialog null, and the resulting NullPointerException is only logged.
	 */
	public void showProgress(boolean status){
		try{
			if(status){
				progressDialog = ProgressDialog.show(this, "", 
						getString(R.string.dialog_carregando));
			}else{
				progressDialog.dismiss();
			}
		}catch(Exception e){
			Log.v(AppUtils.getAppName(), "Error = "+e.toString());
		}
	}
	
	/**
	 * Yes calls loadAvisos again, which can show this same dialog if the retry also fails. No does
	 * nothing.
	 */
	public void showLoadError(){

		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int button) {
				switch (button){
				case DialogInterface.BUTTON_POSITIVE:
					loadAvisos();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.dialog_falha_carregar))
			.setPositiveButton(getString(R.string.bt_sim), 
					dialogClickListener)
			.setNegativeButton(getString(R.string.bt_nao), 
					dialogClickListener).show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.initBase(savedInstanceState, 1);
		setContentView(R.layout.avisos);

		FirebaseApp.initializeApp(getApplicationContext());
		
		avisosList = new ArrayList();
		
		noInfoLayout = (LinearLayout) findViewById(R.id.ll_no_info);
		listView = (ListView) findViewById(R.id.lv_chats);
		searchField = (EditText)findViewById(R.id.et_pesquisa);
		menuToggle = new SlideMenu(this);
		menuButton = (ImageButton)findViewById(R.id.bt_menu);
		refreshButton = (ImageButton)findViewById(R.id.bt_atualizar);
		
		/****Define colors*********/
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_topBar);
		linearLayout.setBackgroundColor(LayoutLoader.getColor(this, "CorAvisos"));
		
		TextView titleView = (TextView) findViewById(R.id.textView1);
		titleView.setTextColor(LayoutLoader.getColor(this, "CorTextoMenu"));
		
		LinearLayout background = (LinearLayout) findViewById(R.id.bkg_content);
		background.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoConteudo"));

		searchField.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoPesquisa"));
		searchField.setTextColor(LayoutLoader.getColor(this, "CorTextoPesquisa"));

		LinearLayout searchSpace = (LinearLayout) findViewById(R.id.space_searchbar);
		searchSpace.setBackgroundColor(LayoutLoader.getColor(this, "CorEspacoBarraPesquisa"));

		noInfoLayout.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoConteudo"));

		TextView noInfo = (TextView) findViewById(R.id.tv_no_info);
		noInfo.setTextColor(LayoutLoader.getColor(this, "CorAvisosTexto"));

		listView.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoConteudo"));

		ActionBarHelper abHelper = new ActionBarHelper(this);
		abHelper.setupRefreshButton();
		abHelper.setupMenuButton();

		menuButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = 
		              (InputMethodManager)getSystemService(
		                Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
               // The state is read before toggle: a closed menu is about to open, so input is
               // disabled, and an open menu is about to close, so input is re-enabled.
               if(!menuToggle.isOpen()){
                   searchField.setEnabled(false);
                   AppUtils.setViewsEnabled(listView, false);
               }else {
                   searchField.setEnabled(true);
                   AppUtils.setViewsEnabled(listView, true);
               }
               menuToggle.toggle();
			}
		});
		
		refreshButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadAvisos();
			}
		});
		
		searchField.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				filterAvisos();
			}
		});
		
		// The position indexes avisosList directly. This matches the rows because the adapter is
		// rebuilt from that list on every filter.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(Avisos.this, DetalheAviso.class);
				String title = ((DadosAviso) avisosList.get(position)).getTitulo();
				String description = ((DadosAviso) avisosList.get(position)).getDescricao();
				i.putExtra("titulo", title);
				i.putExtra("descricao", description);
				startActivity(i);
			}
		});
		
		// The first load. The list stays empty until the response is parsed.
		loadAvisos();
	}
}
