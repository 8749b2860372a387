/*
 * Fetches the selected student's grades from the server, lists them with a case-insensitive filter
 * on subject name, and can jump to one grade named by a pending notification. onCreate finds the
 * views, wires the refresh and search buttons, colors the screen and ends by calling loadNotas,
 * which builds the request URL, shows a progress dialog and sends the request. The response leads
 * to one of four outcomes: a server error message, a retry offer, a return to Login when the
 * session has ended, or a call to buildList. buildList reads the grade list and the notification
 * state from the shared AppState singleton and refills the adapter.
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
import com.solranor.sophia.beans.DadosNotas;
import com.solranor.sophia.parser.Parsers;
import com.solranor.sophiaPadrao.View.Login;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import app.adapter.NotasAdapter;
import app.connection.AppState;
import app.connection.AppUtils;
import app.connection.LayoutLoader;
import app.connection.MenuController;
import app.connection.VolleyConnection;
import app.download.FileUtils;
import topbar.ActionBarHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class XNotas extends BaseActivity {
		
	
	private ListView listView;
	private LinearLayout menuLayout;
	private LinearLayout noInfoLayout;
	
	/**
	 * Its text is the filter buildList applies on every rebuild; an empty text keeps every grade.
	 */
	private EditText searchField;
	/**
	 * Rebuilt from scratch by buildUrl on each load, then given its query string by
	 * appendStudentCode.
	 */
	private String url;
	private RelativeLayout searchLayout;

	/**
	 * The grades currently shown; buildList clears and refills this same list and hands it to a
	 * new adapter.
	 */
	private ArrayList items;

	private ImageButton refreshButton;
	private ImageButton searchButton;
	/**
	 * Holds the dialog from the latest setLoading(true); setLoading(false) dismisses it, so a true
	 * call must come first.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Index that the delayed scroll reads when it runs; buildList sets it just before posting the
	 * scroll.
	 */
	private int scrollPosition=0;

	/**
	 * Runs one request for the grades. buildUrl must come before appendStudentCode because it
	 * replaces url, and the listener is set before sendWithToken so the callbacks reach it. Every
	 * path through the callbacks enables the refresh button again.
	 */
	private void loadNotas() {
		buildUrl();
		appendStudentCode();

		setLoading(true);

		VolleyConnection con = new VolleyConnection(this);
		con.setListener(new VolleyConnection.ConnectionListener() {

			@Override
			public void onError(int code, VolleyError error) {
				// Stays empty when the error has no response, no body or an unsupported charset,
				// so such errors fall through to the retry branch below.
				String responseStr = "";
				NetworkResponse response = error.networkResponse;

				if (response != null && response.data != null) {
					try {
						// Decodes the body with the charset named in the response headers.
						responseStr = new String(
								response.data,
								HttpHeaderParser.parseCharset(response.headers));
					} catch (UnsupportedEncodingException e1) {
						responseStr = "";
					}
				}

				// A body containing the ExceptionDetail key is taken as an error reported by the
				// server; Parsers.parseErrorMessage extracts its message, which is shown in a
				// dialog whose only button just closes it.
				if (responseStr.indexOf("\"ExceptionDetail\":") > -1) {
					String errorMsg = Parsers.parseErrorMessage(responseStr,
							XNotas.this);

					AlertDialog.Builder builder = new AlertDialog.Builder(
							XNotas.this);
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
					// Clearing the pending-notification flag here stops a later buildList from treating this
					// screen as opened by a notification.
					AppState.getInstance().setNotificationPending(false);

					// Any other failure ends loading and asks the user whether to try again.
					setLoading(false);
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

				// Dismisses the progress dialog first; the server-error branch below calls
				// setLoading(false) a second time.
				setLoading(false);

				// A response delivered as a success can still carry a server exception, so the
				// same ExceptionDetail check runs here.
				if (result.indexOf("\"ExceptionDetail\":") > -1) {
					String errorMsg = Parsers.parseErrorMessage(result,
							XNotas.this);

					AlertDialog.Builder builder = new AlertDialog.Builder(
							XNotas.this);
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

					// parseNotas reports whether the body could be parsed; the list is rebuilt
					// from AppState only when it returns true.
					boolean parse = Parsers.parseNotas(result);

					if (parse) {

						refreshButton.setEnabled(true);

						// View Lists and fill the data
						buildList();
						
					} else {

						AppState.getInstance().setNotificationPending(false);
						refreshButton.setEnabled(true);

						// If the parse failed while the session is still active, a retry is
						// offered. Otherwise the login file is overwritten with an empty string,
						// Login is started, and this activity finishes with no transition
						// animation.
						if(AppState.getInstance().isSessionActive()){
							
							// Show alert if Failed to load
							showRetryDialog();
						}else{
							
							new FileUtils().writeFile("",
									AppUtils.getLoginFile(), XNotas.this);
	
							Intent intent = new Intent(XNotas.this, Login.class);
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
	 * Reads the internal code of the student at AppState's current student index, so the login
	 * data must already hold a student at that index.
	 */
	private void appendStudentCode() {

		// Gets the selected student code
		String selectedStudentCode = ((DadosAlunos) AppState.getInstance()
				.getLoginData().getAlunos()
				.get(AppState.getInstance().getStudentIndex()))
				.getCodigoInterno();

		// For a code of 42, the URL becomes the grades URL followed by ?codigo=42.
		url = url + "?codigo=" + selectedStudentCode;

	}

	/**
	 * Refills items with the grades whose subject contains the search text, ignoring case, then
	 * sets a new adapter. When a grade notification is pending, it scrolls to that grade or
	 * reports that it was not found. For example, the text mat keeps a subject Matemática, and an
	 * empty text keeps every grade because every string contains the empty string.
	 */
	private void buildList() {

		Log.v("Sophia", "MontaLista Notas = " + AppState.getInstance().isNotificationPending() + " "+ AppState.getInstance().getScreenType());
		
		
		items.clear();

		for (Object nota : AppState.getInstance().getNotas()) {
			if (((DadosNotas) nota).getDisciplina().toUpperCase()
					.contains(searchField.getEditableText().toString().toUpperCase())) {
				items.add(nota);
			}
		}
		Log.v("Sophia", "DEntro Notificacao Notas 1" );
		
		// The no-information panel appears only when there are no grades at all; a search with no
		// matches leaves an empty list and keeps the panel hidden.
		if (items.size() == 0 && searchField.getEditableText().toString().equals("")) {
			noInfoLayout.setVisibility(View.VISIBLE);
		} else {
			noInfoLayout.setVisibility(View.GONE);
		}
		Log.v("Sophia", "DEntro Notificacao Notas 2" );

		// A new adapter on each call makes the list view show exactly the current items.
		final NotasAdapter notasAdapter = new NotasAdapter(
				XNotas.this, items);
		
		
		listView.setAdapter(notasAdapter);

		// Screen type 2 together with the pending-notification flag marks a notification that points at one
		// grade, whose code is held in the notification id.
		if (AppState.getInstance().isNotificationPending() && AppState.getInstance()
				.getScreenType() == 2) {
			
			Log.v("Sophia", "DEntro Notificacao Notas 3" );

			// Cleared before the search so the notification is handled once, whether or not the
			// grade is found.
			AppState.getInstance().setNotificationPending(false);

			// The notification id is compared with each grade's code.
			int notaSelecionada = AppState.getInstance().getNotificationId();
			int indiceSelecionado = 0;

			
			Log.v("Sophia", "DEntro Notificacao Notas 4" );

			ArrayList<DadosNotas> notas = AppState.getInstance().getNotas();

			// The index counts over the full grade list rather than the filtered items, so it
			// matches the shown row only when the filter keeps every grade, as with empty search
			// text. With codes 7, 9 and 12 and a notification id of 12, the loop stops with index
			// 2.
			for (DadosNotas nota : notas) {
				if (nota.getCodigo() == notaSelecionada) {
					
					Log.v("Sophia", "DEntro Notificacao Notas 5" );
					// Kept in a field so the runnable posted below, which runs 500 milliseconds
					// later, can read it.
					scrollPosition  = indiceSelecionado;
					
					// Scroll once the list has been laid out
					new Handler().postDelayed(new Runnable() {
					    @Override
					    public void run() {
							Log.v("Sophia", "Rock and Roll "+ scrollPosition);
							// Brings the matched row to the top of the list.
							listView.smoothScrollToPositionFromTop(scrollPosition, 0);
					    }

					}, 500);
					
					
				        Log.d("Sophia", "list got updated, do what ever u want");
				        
				        notasAdapter.notifyDataSetChanged();
					// Returning here skips the not-found dialog below.
					return;
				}else{
					indiceSelecionado++;
				}
			}
			
			// The notified item was not found
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Reached only after every grade was checked without a code match;
			// setCancelable(false) leaves the OK button as the only way to close the dialog.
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
	 * Replacing url on each call keeps repeated loads from stacking ?codigo= parts.
	 */
	private void buildUrl() {
		// Sets the grades URL
		url = AppState.getInstance().getSophiaUrl() + getString(R.string.url_notas);
	}

	/**
	 * Each true call opens a new dialog; a false call dismisses only the one opened last.
	 */
	public void setLoading(boolean loading) {
		if (loading) {
			progressDialog = ProgressDialog.show(XNotas.this, "",
					getString(R.string.dialog_carregando));
		} else {
			progressDialog.dismiss();

		}
	}

	/**
	 * Yes starts loadNotas again, which rebuilds the URL and shows progress anew; No closes the
	 * dialog and leaves the screen as it was.
	 */
	public void showRetryDialog() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// Yes button clicked
					loadNotas();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					// No button clicked
					break;

				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(XNotas.this);
		builder.setMessage(getString(R.string.dialog_falha_carregar))
				.setPositiveButton(getString(R.string.bt_sim), dialogClickListener)
				.setNegativeButton(getString(R.string.bt_nao), dialogClickListener).show();

	}

	/**
	 * initBase runs before the layout is set. Views are found before listeners and colors use
	 * them, and loadNotas comes last because its callbacks use refreshButton, listView and the
	 * search field.
	 */
	@Override
	protected void onCreate(Bundle state) {

		super.initBase(state, 1);

		setContentView(R.layout.notas);
		
		
		Log.v("Sophia", "Abrindo Notas");
		
		FirebaseApp.initializeApp(
				this.getApplicationContext());


		// Created before any listener can call buildList, which clears it.
		items = new ArrayList();
		searchLayout = (RelativeLayout) findViewById(R.id.rl_pesquisa);
		searchField = (EditText) findViewById(R.id.et_pesquisa);
		menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
		refreshButton = (ImageButton) findViewById(R.id.bt_atualizar);
		searchButton = (ImageButton) findViewById(R.id.bt_pesquisar);
		noInfoLayout = (LinearLayout) findViewById(R.id.ll_no_info);

		MenuController menuControl = new MenuController(menuLayout, XNotas.this);

		listView = (ListView) findViewById(R.id.lv_notas);

		// Disabling the button blocks another refresh until a callback enables it. Clearing the
		// search text fires the text watcher, so buildList runs once on the stored grades before
		// the reload.
		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				refreshButton.setEnabled(false);
				searchLayout.setVisibility(View.GONE);
				searchField.setText("");

				// hide the keyboard
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);

				loadNotas();

			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Closing the search bar also clears the filter, which triggers a rebuild showing
				// every grade.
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
					// SHOW_FORCED keeps the keyboard open until it is hidden explicitly, as the
					// other branch does.
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				

				}
			}
		});

		// Only afterTextChanged acts: each edit re-filters the stored grades without a new
		// request.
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
				.setBackgroundColor(LayoutLoader.getColor(XNotas.this,
						"CorEspacoSuperiorXLarge"));

		((LinearLayout) findViewById(R.id.ll_topBar))
				.setBackgroundColor(LayoutLoader.getColor(XNotas.this,
						"CorNotas"));

		((TextView) findViewById(R.id.textView1))
				.setTextColor(LayoutLoader.getColor(XNotas.this,
						"CorTextoMenu"));

		((LinearLayout) findViewById(R.id.bkg_content))
				.setBackgroundColor(LayoutLoader.getColor(XNotas.this,
						"CorFundoConteudo"));
		
		((RelativeLayout) findViewById(R.id.rl_pesquisa))
				.setBackgroundColor(LayoutLoader.getColor(XNotas.this,
						"CorFundoPesquisa"));

		// LayoutLoader looks up each color by key name; the search bar and its field share the
		// CorFundoPesquisa key.
		searchField
				.setBackgroundColor(LayoutLoader.getColor(XNotas.this,
						"CorFundoPesquisa"));
		searchField.setTextColor(LayoutLoader.getColor(XNotas.this,
				"CorTextoPesquisa"));

		((LinearLayout) findViewById(R.id.space_searchbar))
				.setBackgroundColor(LayoutLoader.getColor(XNotas.this,
						"CorEspacoBarraPesquisa"));

		
		noInfoLayout.setBackgroundColor(LayoutLoader.getColor(XNotas.this,
				"CorFundoConteudo"));

		((TextView) findViewById(R.id.tv_no_info))
				.setTextColor(LayoutLoader.getColor(XNotas.this,
						"CorTextoPesquisa"));

		listView.setBackgroundColor(LayoutLoader.getColor(XNotas.this,
				"CorFundoConteudo"));
		
		// The helper is given this activity and set up with both its refresh and search buttons.
		ActionBarHelper actionBar = new ActionBarHelper(XNotas.this);
		actionBar.setupRefreshButton();
		
		actionBar.setupSearchButton(); 

		
		// Load Notas
		loadNotas();

	}

}
