/*
 * Fetches the selected student's occurrences from the server, lists them with a case-insensitive
 * filter on the occurrence text, and can jump to one occurrence named by a pending notification.
 * onCreate finds the views, wires the refresh and search buttons, applies LayoutLoader colors and
 * finally calls loadOcorrencias. loadOcorrencias builds the URL, shows a progress dialog and sends
 * the request. Its callbacks show a server error, offer a retry, return to Login when the session
 * has ended, or call buildList. buildList reads the occurrences and the notification state from
 * the AppState singleton.
 */
package com.solranor.sophiaPadrao;

import com.google.firebase.FirebaseApp;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.solranor.sophia.beans.DadosAlunos;
import com.solranor.sophia.beans.DadosOcorrencias;
import com.solranor.sophia.parser.Parsers;
import com.solranor.sophiaPadrao.View.Login;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import app.adapter.OcorrenciasAdapter;
import app.connection.AppState;
import app.connection.AppUtils;
import app.connection.LayoutLoader;
import app.connection.MenuController;
import app.connection.VolleyConnection;
import app.download.FileUtils;
import topbar.ActionBarHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class XOcorrencias extends BaseActivity {
		
	
	private ListView listView;
	private LinearLayout menuLayout;
	private LinearLayout noInfoLayout;
	
	/**
	 * The typed text filters the list on every rebuild; when empty, nothing is filtered out.
	 */
	private EditText searchField;
	/**
	 * Replaced by buildUrl on each load and completed with the student code by appendStudentCode.
	 */
	private String url;
	private RelativeLayout searchLayout;

	/**
	 * The occurrences on screen; buildList empties and refills this list and passes it to a fresh
	 * adapter.
	 */
	private ArrayList items;

	private ImageButton refreshButton;
	private ImageButton searchButton;
	/**
	 * Set by setLoading(true) and dismissed by setLoading(false), which needs an earlier true
	 * call.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Row index read by the delayed scroll, written just before the scroll is posted.
	 */
	private int scrollPosition=0;

	/**
	 * Sends one occurrences request. The URL steps must run in this order because buildUrl
	 * overwrites url. Each callback path re-enables the refresh button.
	 */
	private void loadOcorrencias() {
		buildUrl();
		appendStudentCode();

		setLoading(true);

		VolleyConnection con = new VolleyConnection(this);
		con.setListener(new VolleyConnection.ConnectionListener() {

			@Override
			public void onError(int code, VolleyError error) {
				// Remains empty when there is no response, no body or an unsupported charset, so
				// the retry branch handles those errors.
				String responseStr = "";
				NetworkResponse response = error.networkResponse;

				if (response != null && response.data != null) {
					try {
						// Uses the charset declared in the response headers to decode the body.
						responseStr = new String(
								response.data,
								HttpHeaderParser.parseCharset(response.headers));
					} catch (UnsupportedEncodingException e1) {
						responseStr = "";
					}
				}

				// The ExceptionDetail key in the body marks an error raised by the server; its
				// message is parsed out and shown in a dialog whose button only closes it.
				if (responseStr.indexOf("\"ExceptionDetail\":") > -1) {
					String errorMsg = Parsers.parseErrorMessage(responseStr,
							XOcorrencias.this);

					AlertDialog.Builder builder = new AlertDialog.Builder(
							XOcorrencias.this);
					builder.setMessage(errorMsg); 

					builder.setNegativeButton(getString(R.string.bt_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									// User cancelled the dialog
									return;
								}
							});

					builder.show();

					setLoading(false);
					refreshButton.setEnabled(true);

				} else {
					// Other failures end loading, clear the pending notification and offer a
					// retry.
					setLoading(false);

					AppState.getInstance().setNotificationPending(false);
					refreshButton.setEnabled(true);
					showRetryDialog();
					Log.v(AppUtils.getAppName(), error.getMessage() + " ");

				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {

				// The progress dialog goes away first; the server-error branch calls
				// setLoading(false) once more.
				setLoading(false);

				// Even a successful response may hold a server exception, so the ExceptionDetail
				// check is repeated.
				if (result.indexOf("\"ExceptionDetail\":") > -1) {
					String errorMsg = Parsers.parseErrorMessage(result,
							XOcorrencias.this);

					AlertDialog.Builder builder = new AlertDialog.Builder(
							XOcorrencias.this);
					builder.setMessage(errorMsg);

					builder.setNegativeButton(getString(R.string.bt_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									// User cancelled the dialog
									return;
								}
							});

					builder.show();

					setLoading(false);
					refreshButton.setEnabled(true);

				} else {

					// parseOcorrencias returns whether parsing succeeded; only then is the list
					// built from AppState.
					boolean parse = Parsers.parseOcorrencias(result);

					if (parse) {

						refreshButton.setEnabled(true);

						// View Lists and fill the data
						buildList();
						
					} else {

						
						AppState.getInstance().setNotificationPending(false);

						refreshButton.setEnabled(true);

						// An unparseable body with an active session leads to a retry offer.
						// Without a session, the login file is emptied, Login opens, and this
						// activity closes with no animation.
						if(AppState.getInstance().isSessionActive()){
							
							// Show alert if Failed to load
							showRetryDialog();
						}else{
							
							new FileUtils().writeFile("",
									AppUtils.getLoginFile(), XOcorrencias.this);
	
							Intent intent = new Intent(XOcorrencias.this, Login.class);
							startActivity(intent);
							finish();
							overridePendingTransition(0, 0);
						}

					}

				}

			}

		});

		con.sendWithToken(url);
	}

	/**
	 * Takes the internal code of the student at AppState's student index, so the login data must
	 * contain a student there.
	 */
	private void appendStudentCode() {

		// Gets the selected student code
		String selectedStudentCode = ((DadosAlunos) AppState.getInstance()
				.getLoginData().getAlunos()
				.get(AppState.getInstance().getStudentIndex()))
				.getCodigoInterno();

		// With code 42 the request URL ends in ?codigo=42.
		url = url + "?codigo=" + selectedStudentCode;

	}

	/**
	 * Keeps the occurrences whose text contains the search text, ignoring case, and attaches a new
	 * adapter. When an occurrence notification is pending, it scrolls to that entry or tells the
	 * user it is missing.
	 */
	private void buildList() {

		items.clear();

		for (Object ocorrencia : AppState.getInstance().getOcorrencias()) {
			if (((DadosOcorrencias) ocorrencia).getOcorrencia().toUpperCase()
					.contains(searchField.getEditableText().toString().toUpperCase())) {
				items.add(ocorrencia);
			}
		}

		
		
		// The empty-state panel appears only when no occurrences exist and nothing is typed; a
		// search with no hits just shows an empty list.
		if (items.size() == 0 && searchField.getEditableText().toString().equals("")) {
			noInfoLayout.setVisibility(View.VISIBLE);
		} else {
			noInfoLayout.setVisibility(View.GONE);
		}

		final OcorrenciasAdapter ocorrenciasAdapter = new OcorrenciasAdapter(
				XOcorrencias.this, items);
		
		listView.setAdapter(ocorrenciasAdapter);

		Log.v("Sophia", "Monta Lista Ocorrencia = " + AppState.getInstance().isNotificationPending() + " "+ AppState.getInstance().getScreenType());
		
		
		// Screen types 3 and 4 are the ones that mark occurrence notifications; any other type
		// leaves the list as built.
		if (AppState.getInstance().isNotificationPending() && (AppState.getInstance().getScreenType() == 3 || AppState.getInstance().getScreenType() == 4)) {

			Log.v("Sophia", "DEntro Notificacao Ocorrencia 1");
			// Cleared up front so the notification is acted on once, found or not.
			AppState.getInstance().setNotificationPending(false);

			int ocorrenciaSelecionada = AppState.getInstance().getNotificationId();
			int tipoSelecionado = AppState.getInstance().getScreenType();

			int indiceSelecionado = 0;

			Log.v("Sophia", "DEntro Notificacao Ocorrencia 2");

			ArrayList<DadosOcorrencias> ocorrencias = AppState.getInstance()
					.getOcorrencias();

			for (DadosOcorrencias ocorrencia : ocorrencias) {

				// A match needs both the code and the type. The type must equal the screen type
				// minus 3, so screen type 3 looks for type 0 and screen type 4 for type 1. Code 5
				// with screen type 4 matches only an entry with code 5 and type 1.
				if (ocorrencia.getCodigo() == ocorrenciaSelecionada && ocorrencia.getTipo() == tipoSelecionado-3) {
					
					Log.v("Sophia", "DEntro Notificacao Ocorrencia 3");
					// The index counts over every stored occurrence, not the filtered items, so it
					// equals the shown row when the filter keeps everything, such as with an empty
					// search.
					scrollPosition = indiceSelecionado;

					// Scroll once the list has been laid out
					new Handler().postDelayed(new Runnable() {
					    @Override
					    public void run() {
							Log.v("Sophia", "Rock and Roll "+ scrollPosition);
							// Scrolls the matched row to the top; the runnable reads the field, so
							// it uses the value set above.
							listView.smoothScrollToPositionFromTop(scrollPosition, 0);
					    }

					}, 500);
					
					
				        Log.d("Sophia", "list got updated, do what ever u want");
					// Leaving here prevents the not-found dialog from appearing.
					return;
				}
				indiceSelecionado++;
			}
			
			// The notified item was not found
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Shown only after the loop found no entry with the matching code and type; the dialog
			// can be closed only through its OK button.
			builder.setMessage(getString(R.string.infoDialogNotificacaoAlunoNaoEncontrado)).setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			builder.create().show();
		}

	}

	/**
	 * Overwriting url on each load keeps the ?codigo= suffix from being added twice.
	 */
	private void buildUrl() {
		// Sets the occurrences URL
		url = AppState.getInstance().getSophiaUrl() + getString(R.string.url_ocorrencias);
	}

	/**
	 * True opens a fresh dialog each time; false dismisses just the latest one.
	 */
	public void setLoading(boolean loading) {
		if (loading) {
			progressDialog = ProgressDialog.show(XOcorrencias.this, "",
					getString(R.string.dialog_carregando));
		} else {
			progressDialog.dismiss();

		}
	}

	/**
	 * Yes calls loadOcorrencias again, which rebuilds the URL and shows progress; No closes the
	 * dialog and changes nothing else.
	 */
	public void showRetryDialog() {

		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// Yes button clicked
					loadOcorrencias();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					// No button clicked
					break;

				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(XOcorrencias.this);
		builder.setMessage(getString(R.string.dialog_falha_carregar))
				.setPositiveButton(getString(R.string.bt_sim), dialogClickListener)
				.setNegativeButton(getString(R.string.bt_nao), dialogClickListener).show();

	}

	/**
	 * initBase precedes setContentView, all views are looked up before listeners and colors use
	 * them, and the load runs last because its callbacks use those views.
	 */
	@Override
	protected void onCreate(Bundle state) {

		super.initBase(state, 1);

		setContentView(R.layout.ocorrencias);
		
		Log.v("Sophia", "Abrindo tela Ocorrencias ");



				FirebaseApp.initializeApp(
				this.getApplicationContext());
		
		// Must exist before the text watcher can call buildList.
		items = new ArrayList();
		searchLayout = (RelativeLayout) findViewById(R.id.rl_pesquisa);
		searchField = (EditText) findViewById(R.id.et_pesquisa);
		menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
		refreshButton = (ImageButton) findViewById(R.id.bt_atualizar);
		searchButton = (ImageButton) findViewById(R.id.bt_pesquisar);
		noInfoLayout = (LinearLayout) findViewById(R.id.ll_no_info);

		MenuController menuControl = new MenuController(menuLayout, XOcorrencias.this);

		listView = (ListView) findViewById(R.id.lv_ocorrencias);

		// The disabled button prevents overlapping requests until a callback enables it. Clearing
		// the search text fires the watcher, so the list is rebuilt from the stored occurrences
		// before the new request.
		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				refreshButton.setEnabled(false);
				searchLayout.setVisibility(View.GONE);
				searchField.setText("");

				// hide the keyboard
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);

				loadOcorrencias();

			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Hiding the bar also empties the filter, so the full list returns.
				if (searchLayout.getVisibility() == View.VISIBLE) {

					searchLayout.setVisibility(View.GONE);
					searchField.setText("");

					// hide the keyboard
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);

				} else {

					searchLayout.setVisibility(View.VISIBLE);
					searchField.requestFocus();

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// SHOW_FORCED keeps the keyboard up until it is explicitly hidden, as the
					// closing branch does.
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				

				}
			}
		});

		// Each edit re-filters the stored occurrences locally; no request is sent.
		searchField.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				buildList();
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}
		});

		((LinearLayout) findViewById(R.id.ll_topspace_xlarge))
				.setBackgroundColor(LayoutLoader.getColor(XOcorrencias.this,
						"CorEspacoSuperiorXLarge"));

		((LinearLayout) findViewById(R.id.ll_topBar))
				.setBackgroundColor(LayoutLoader.getColor(XOcorrencias.this,
						"CorOcorrencias"));

		((TextView) findViewById(R.id.textView1))
				.setTextColor(LayoutLoader.getColor(XOcorrencias.this,
						"CorTextoMenu"));

		((LinearLayout) findViewById(R.id.bkg_content))
				.setBackgroundColor(LayoutLoader.getColor(XOcorrencias.this,
						"CorFundoConteudo"));
		
		((RelativeLayout) findViewById(R.id.rl_pesquisa))
				.setBackgroundColor(LayoutLoader.getColor(XOcorrencias.this,
						"CorFundoPesquisa"));

		// Colors are fetched by key name; the search bar and its field both use CorFundoPesquisa.
		searchField
				.setBackgroundColor(LayoutLoader.getColor(XOcorrencias.this,
						"CorFundoPesquisa"));
		searchField.setTextColor(LayoutLoader.getColor(XOcorrencias.this,
				"CorTextoPesquisa"));

		((LinearLayout) findViewById(R.id.space_searchbar))
				.setBackgroundColor(LayoutLoader.getColor(
						XOcorrencias.this, "CorEspacoBarraPesquisa"));

		
		noInfoLayout.setBackgroundColor(LayoutLoader.getColor(XOcorrencias.this,
				"CorFundoConteudo"));

		((TextView) findViewById(R.id.tv_no_info))
				.setTextColor(LayoutLoader.getColor(XOcorrencias.this,
						"CorTextoPesquisa"));

		listView.setBackgroundColor(LayoutLoader.getColor(XOcorrencias.this,
				"CorFundoConteudo"));
		
		// The helper gets this activity and sets up both its refresh and search buttons.
		ActionBarHelper actionBar = new ActionBarHelper(XOcorrencias.this);
		actionBar.setupRefreshButton();
		
		actionBar.setupSearchButton();

		// Load Ocorrencias
		loadOcorrencias();

	}

}
