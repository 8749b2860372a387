/*
 * Loads the notices for the selected student and filters them by title as the user types.
 * DetalheAviso opens for a tapped notice, or for the notice a pending notification names.
 * loadAvisos builds the URL with the student's code and role parameters, shows progress and sends
 * the request. After a successful parse, refreshList filters the notices from AppState into the
 * avisos field that backs the adapter. A failed load offers a retry. Without an active session it
 * instead wipes the saved login and returns to Login.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.solranor.sophia.beans.DadosAlunos;
import com.solranor.sophia.beans.DadosAviso;
import com.solranor.sophia.parser.Parsers;
import com.solranor.sophiaPadrao.View.Login;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import app.adapter.AvisosAdapter;
import app.connection.AppState;
import app.connection.AppUtils;
import app.connection.LayoutLoader;
import app.connection.MenuController;
import app.connection.VolleyConnection;
import app.download.FileUtils;
import com.android.volley.toolbox.HttpHeaderParser;
import topbar.ActionBarHelper;

public class XAvisos extends BaseActivity {

	private ListView avisosList;
	private EditText searchField;
	private ImageButton searchButton;
	private ImageButton refreshButton;
	private LinearLayout emptyLayout;
	private ProgressDialog progressDialog;
	/**
	 * Private, unlike the static list on the occurrences screen. Detail screens get a notice's
	 * title and description as extras, not a position into this list.
	 */
	private ArrayList avisos;
	/**
	 * Reset by buildUrl at the start of each load, then extended by appendStudentParams.
	 */
	private String url;
	private RelativeLayout searchLayout;
	private LinearLayout menuLayout;

	/**
	 * buildUrl must run before appendStudentParams, because the parameters are appended to the
	 * freshly reset url.
	 */
	private void loadAvisos() {
		buildUrl();
		appendStudentParams();
		showProgress(true);

		VolleyConnection volleyCom = new VolleyConnection(XAvisos.this);

		volleyCom.setListener(new VolleyConnection.ConnectionListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String response) {

				// Dismissed before any branch runs, so the parse and the list refresh below happen
				// with the dialog already gone.
				showProgress(false);

				String message = "";

				// A success-status body carrying the ExceptionDetail key is treated as a server
				// error. Its message is shown, and the list is kept as it was.
				if (response.indexOf("\"ExceptionDetail\":") > -1) {

					message = Parsers.parseErrorMessage(response, XAvisos.this);

					AlertDialog.Builder builder = new AlertDialog.Builder(XAvisos.this);
					builder.setMessage(message)
							.setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
								}
							});
					AlertDialog dialog = builder.show();

					showProgress(false);
					refreshButton.setEnabled(true);

				} else {
					// A false result takes the failure path below. The notification flag is
					// cleared, then a retry is offered while a session is active, and otherwise
					// the saved login is wiped.
					boolean success = Parsers.parseAvisos(response);

					refreshButton.setEnabled(true);

					if (success)
						refreshList();
					else {
						// Dropping the flag here keeps a later successful refreshList from opening
						// the notice this failed load was meant to show.
						AppState.getInstance().setNotificationPending(false);

						if (AppState.getInstance().isSessionActive())
							showErrorDialog();
						else {
							// clear the saved login
							FileUtils fileUtils = new FileUtils();
							fileUtils.writeFile("", AppUtils.getLoginFile(), XAvisos.this);
							// go to login page
							Intent it = new Intent(XAvisos.this, Login.class);
							startActivity(it);
							finish();
							overridePendingTransition(0, 0);
						}
					}
				}
			}

			@Override
			public void onError(int code, VolleyError error) {

				String parsed = "";

				// The error body is only present when the server replied. Otherwise parsed stays
				// empty and the generic retry prompt is used.
				if (error.networkResponse != null && error.networkResponse.data != null) {
					try {
						parsed = new String(error.networkResponse.data,
								HttpHeaderParser.parseCharset(error.networkResponse.headers));
					} catch (UnsupportedEncodingException e) {
						parsed = "";
					}
				} else {
					parsed = "";
				}

				if (parsed.indexOf("\"ExceptionDetail\":") > -1) {
					String message = Parsers.parseErrorMessage(parsed, XAvisos.this);

					AlertDialog.Builder builder = new AlertDialog.Builder(XAvisos.this);
					builder.setMessage(message)
							.setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
								}
							});
					AlertDialog dialog = builder.show();

					showProgress(false);
					refreshButton.setEnabled(true);

				} else {
					AppState.getInstance().setNotificationPending(false);
					showProgress(false);
					// The refresh button is re-enabled here too, as in the ExceptionDetail branch above.
					refreshButton.setEnabled(true);

					showErrorDialog();
					// A null message becomes the text "null " through string concatenation, so
					// logging cannot throw.
					Log.v(AppUtils.getAppName(), error.getMessage() + " ");

				}

			}
		});
		volleyCom.sendWithToken(url);
	}

	/**
	 * Needs login data and a valid student index, because get() throws otherwise. For example,
	 * code 123 and tipoUsuario 2 give
	 * "?codigo=123&tipoUsuario=2&responsavelFinanceiro=...&responsavelPedagogico=...", with each
	 * value appended as returned.
	 */
	private void appendStudentParams() {
		DadosAlunos dados = (DadosAlunos) AppState.getInstance().getLoginData().getAlunos()
				.get(AppState.getInstance().getStudentIndex());
		url += "?codigo=" + dados.getCodigoInterno();
		url += "&tipoUsuario=" + dados.getTipoUsuario() + "&responsavelFinanceiro=" + dados.getResponsavelFinanceiro()
				+ "&responsavelPedagogico=" + dados.getResponsavelPedagogico();
	}

	/**
	 * Filters on the notice title, ignoring case. An empty search keeps every notice. When
	 * AppState holds no notices (null), avisos stays empty and the no-data layout keeps its
	 * previous visibility, but a new adapter is still bound.
	 */
	private void refreshList() {

		avisos.clear();
		if (AppState.getInstance().getAvisos() != null) {

			ArrayList todosAvisos = AppState.getInstance().getAvisos();

			for (Object aviso : todosAvisos) {
				DadosAviso item = (DadosAviso) aviso;
				if (item.getTitulo().toUpperCase().contains(searchField.getEditableText().toString().toUpperCase()))
					avisos.add(item);
			}

			// The no-data layout shows only for an empty result with an empty search, so a search
			// without hits shows a blank list instead.
			if (avisos.size() == 0 && searchField.getEditableText().toString().equals("")) {
				emptyLayout.setVisibility(View.VISIBLE);
			} else {
				emptyLayout.setVisibility(View.GONE);
			}
		}

		AvisosAdapter adapter = new AvisosAdapter(this, avisos, avisosList);
		avisosList.setAdapter(adapter);

		if (AppState.getInstance().isNotificationPending()) {
			AppState.getInstance().setNotificationPending(false);
			// Notices are matched on their code alone. Unlike the occurrences screen, no type or
			// screen value is compared.
			int notificationId = AppState.getInstance().getNotificationId();
			// This is reached only when the pending-notification flag is set. It is read without a null check,
			// unlike the filtering above.
			ArrayList totalAvisos = AppState.getInstance().getAvisos();

			for (Object aviso : totalAvisos) {
				DadosAviso item = (DadosAviso) aviso;
				// The notice is matched by its code against notificationId. Its content is passed as
				// extras, so the detail screen does not depend on list positions.
				if (item.getCodigo() == notificationId) {
					// chama intent para abrir aviso
					Intent it = new Intent(XAvisos.this, DetalheAviso.class);
					it.putExtra("titulo", item.getTitulo());
					it.putExtra("descricao", item.getDescricao());
					startActivity(it);
					return;
				}
			}

			// Nao encontrou o aviso na lista
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Reached only when no notice code matched. The alert can only be closed with OK.
			builder.setMessage(getString(R.string.infoDialogNotificacaoAlunoNaoEncontrado)).setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();

		}
	}

	private void buildUrl() {
		url = AppState.getInstance().getSophiaUrl() + getString(R.string.url_avisos);
	}

	/**
	 * Any exception while showing or dismissing is caught and logged. For example, a hide call
	 * while progressDialog is still null only writes a log line.
	 */
	public void showProgress(boolean show) {

		try {
			if (show) {
				progressDialog = ProgressDialog.show(this, "", getString(R.string.dialog_carregando));
			} else
				progressDialog.dismiss();
		} catch (Exception ex) {

			Log.v(AppUtils.getAppName(), "Error = " + ex.toString());
		}
	}

	/**
	 * Yes runs loadAvisos again with a fresh URL and progress dialog. No closes the prompt and
	 * leaves the list unchanged.
	 */
	public void showErrorDialog() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						loadAvisos();
						break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.dialog_falha_carregar))
				.setPositiveButton(getString(R.string.bt_sim), dialogClickListener)
				.setNegativeButton(getString(R.string.bt_nao), dialogClickListener).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		initBase(savedInstanceState, 1);

		setContentView(R.layout.avisos);

		FirebaseApp.initializeApp(getApplicationContext());

		// Created before any listener is attached, because afterTextChanged and the load both call
		// refreshList, which clears this list.
		avisos = new ArrayList();

		searchLayout = (RelativeLayout) findViewById(R.id.rl_pesquisa);
		searchField = (EditText) findViewById(R.id.et_pesquisa);
		menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
		avisosList = (ListView) findViewById(R.id.lv_chats);
		searchButton = (ImageButton) findViewById(R.id.bt_pesquisar);
		refreshButton = (ImageButton) findViewById(R.id.bt_atualizar);
		emptyLayout = (LinearLayout) findViewById(R.id.ll_no_info);

		MenuController menuController = new MenuController(menuLayout, this);

		LinearLayout topSpace = (LinearLayout) findViewById(R.id.ll_topspace_xlarge);
		topSpace.setBackgroundColor(LayoutLoader.getColor(this, "CorEspacoSuperiorXLarge"));

		LinearLayout topBar = (LinearLayout) findViewById(R.id.ll_topBar);
		topBar.setBackgroundColor(LayoutLoader.getColor(this, "CorAvisos"));

		TextView title = (TextView) findViewById(R.id.textView1);
		title.setTextColor(LayoutLoader.getColor(this, "CorTextoMenu"));

		LinearLayout bkgSearch = (LinearLayout) findViewById(R.id.ll_bkg_search);
		bkgSearch.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoPesquisa"));

		EditText etPesquisa = (EditText) findViewById(R.id.et_pesquisa);
		etPesquisa.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoPesquisa"));
		etPesquisa.setTextColor(LayoutLoader.getColor(this, "CorTextoPesquisa"));

		LinearLayout spaceSearchbar = (LinearLayout) findViewById(R.id.space_searchbar);
		spaceSearchbar.setBackgroundColor(LayoutLoader.getColor(this, "CorEspacoBarraPesquisa"));

		LinearLayout emptyLayout = (LinearLayout) findViewById(R.id.ll_no_info);
		emptyLayout.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoConteudo"));

		TextView textEmpty = (TextView) findViewById(R.id.tv_no_info);
		textEmpty.setTextColor(LayoutLoader.getColor(this, "CorAvisosTexto"));

		ListView listEmpty = (ListView) findViewById(R.id.lv_chats);
		listEmpty.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoConteudo"));

		ActionBarHelper helper = new ActionBarHelper(this);
		helper.setupRefreshButton();

		helper.setupSearchButton();

		// Hiding the search bar also clears its text. That fires afterTextChanged and restores the
		// full list. Showing the bar focuses the field and forces the keyboard open.
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (searchLayout.getVisibility() == View.VISIBLE) {
					searchLayout.setVisibility(View.GONE);
					searchField.setText("");

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
				} else {
					searchLayout.setVisibility(View.VISIBLE);
					searchField.requestFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				}
			}
		});

		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled until the request ends; each response branch re-enables it.
				refreshButton.setEnabled(false);
				// Clearing the text refilters the current AppState data at once, before the new
				// request answers.
				searchLayout.setVisibility(View.GONE);
				searchField.setText("");

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);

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
				refreshList();
			}
		});

		avisosList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent it = new Intent(XAvisos.this, DetalheAviso.class);
				// position indexes the filtered avisos list that backs the adapter, so the item
				// always matches the tapped row.
				DadosAviso item = (DadosAviso) avisos.get(position);
				it.putExtra("titulo", item.getTitulo());
				it.putExtra("descricao", item.getDescricao());
				startActivity(it);

			}
		});

		// Started after all views and listeners exist, because the response handlers use
		// refreshButton, searchField and avisosList.
		loadAvisos();

	}

}
