/*
 * Fetches the selected student's occurrence records from the server and shows them in a searchable
 * list. A record opens a detail screen when it is tapped or when a pending notification names it.
 * loadOcorrencias builds the request URL, shows a progress dialog and sends the request. After a
 * successful parse, refreshList reads the records from AppState, filters them by the search text
 * into the static ocorrencias list, and binds that list to a new adapter. A failed load offers a
 * retry through showErrorDialog. Without an active session it instead wipes the saved login and
 * returns to Login.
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
import com.solranor.sophia.beans.DadosOcorrencias;
import com.solranor.sophia.parser.Parsers;
import com.solranor.sophiaPadrao.View.Login;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import app.adapter.OcorrenciasAdapter;
import app.connection.AppState;
import app.connection.AppUtils;
import app.connection.LayoutLoader;
import app.connection.SlideMenu;
import app.connection.VolleyConnection;
import app.download.FileUtils;
import com.android.volley.toolbox.HttpHeaderParser;
import topbar.ActionBarHelper;

public class Ocorrencias extends BaseActivity {

	private ListView listView;
	private LinearLayout emptyLayout;
	private EditText searchField;
	private ImageButton menuButton;
	private ImageButton refreshButton;
	private ProgressDialog progressDialog;
	private SlideMenu menuHelper;
	/**
	 * Reassigned by buildUrl at the start of every load and then extended with the query string,
	 * so a retry never carries a second "?codigo=".
	 */
	private String url;
	/**
	 * Public and static so it can be read outside this instance. onCreate replaces it with a new
	 * empty list, and each refreshList refills it, so its indexes always match the rows currently
	 * shown.
	 */
	public static ArrayList ocorrencias;

	/**
	 * buildUrl must run before appendStudentCode, because the append relies on url having just
	 * been reset. The progress dialog opened here is closed in every response branch.
	 */
	private void loadOcorrencias() {
		buildUrl();
		appendStudentCode();
		showProgress(true);

		VolleyConnection volleyCom = new VolleyConnection(Ocorrencias.this);

		volleyCom.setListener(new VolleyConnection.ConnectionListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String response) {

				String message = "";

				// The server can answer with a success status and an error body. A body containing
				// the ExceptionDetail key is shown as a message, and the list is left unchanged.
				if (response.indexOf("\"ExceptionDetail\":") > -1) {

					message = Parsers.parseErrorMessage(response, Ocorrencias.this);

					AlertDialog.Builder builder = new AlertDialog.Builder(Ocorrencias.this);
					builder.setMessage(message)
							.setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
								}
							});
					AlertDialog dialog = builder.show();

					showProgress(false);

				} else {

					// A false result means the payload was not usable. The user is either offered
					// a retry (while a student session is active) or sent back to login.
					boolean success = Parsers.parseOcorrencias(response);

					showProgress(false);

					if (success)
						refreshList();
					else {
						// Clears the pending-notification flag so refreshList will not try to open a
						// notification target after a failed load.
						AppState.getInstance().setNotificationPending(false);
						if (AppState.getInstance().isSessionActive())
							showErrorDialog();
						else {
							// clear the saved login
							FileUtils fileUtils = new FileUtils();
							fileUtils.writeFile("", AppUtils.getLoginFile(), Ocorrencias.this);
							// go to login page
							Intent it = new Intent(Ocorrencias.this, Login.class);
							startActivity(it);
							// finish takes this screen off the back stack, so pressing back on
							// Login does not return to it. overridePendingTransition(0, 0)
							// suppresses the switch animation.
							finish();
							overridePendingTransition(0, 0);
						}
					}
				}
			}

			@Override
			public void onError(int code, VolleyError error) {

				String parsed = "";

				// networkResponse is only filled when the server actually replied. On a timeout or
				// lost connection it is null, parsed stays empty, and the generic retry dialog is
				// used. The body is decoded with the charset named in the response headers.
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

				// This is the same ExceptionDetail check as in onSuccess. A server exception
				// returned with an HTTP error status shows the server's text instead of the retry
				// prompt.
				if (parsed.indexOf("\"ExceptionDetail\":") > -1) {
					String message = Parsers.parseErrorMessage(parsed, Ocorrencias.this);

					AlertDialog.Builder builder = new AlertDialog.Builder(Ocorrencias.this);
					builder.setMessage(message)
							.setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {

								}
							});
					AlertDialog dialog = builder.show();

					showProgress(false);

				} else {
					showProgress(false);

					showErrorDialog();
					AppState.getInstance().setNotificationPending(false);

					// getMessage may return null. String concatenation then yields "null " instead
					// of throwing, so the log call cannot fail here.
					Log.v(AppUtils.getAppName(), error.getMessage() + " ");
				}

			}
		});
		volleyCom.sendWithToken(url);
	}

	/**
	 * Requires login data and a valid selected-student index from getStudentIndex; otherwise get()
	 * throws.
	 */
	private void appendStudentCode() {
		DadosAlunos dados = AppState.getInstance().getLoginData().getAlunos()
				.get(AppState.getInstance().getStudentIndex());
		// For example, a student whose internal code is 123 turns url into the base URL plus the
		// occurrences path plus "?codigo=123".
		url += "?codigo=" + dados.getCodigoInterno();
	}

	/**
	 * Rebuilds the visible list from AppState without a network call. It runs after each
	 * successful load and on every change to the search text.
	 */
	private void refreshList() {

		ocorrencias.clear();

		ArrayList todasOcorrencias = AppState.getInstance().getOcorrencias();

		for (Object ocorrencia : todasOcorrencias) {
			DadosOcorrencias item = (DadosOcorrencias) ocorrencia;
			// Both sides are upper-cased, so the match ignores case. For example, "late" matches
			// "Late arrival". An empty search matches every record, because any string contains
			// "".
			if (item.getOcorrencia().toUpperCase()
					.contains(searchField.getEditableText().toString().toUpperCase()))
				ocorrencias.add(item);
		}

		// The no-data layout appears only when nothing matched and the search box is empty. A
		// search with no hits shows an empty list instead of the no-data message.
		if (ocorrencias.size() == 0 && searchField.getEditableText().toString().equals("")) {
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.GONE);
		}

		OcorrenciasAdapter adapter = new OcorrenciasAdapter(this, ocorrencias);
		listView.setAdapter(adapter);

		// The pending-notification flag marks arrival from a notification. It is cleared first so later
		// searches, which call refreshList again, do not reopen the detail screen.
		if (AppState.getInstance().isNotificationPending()) {
			AppState.getInstance().setNotificationPending(false);
			int pageIndex = AppState.getInstance().getNotificationId();
			int screenType = AppState.getInstance().getScreenType();

			ArrayList allOcorrencias = AppState.getInstance().getOcorrencias();
			// This counts items in the full list, while DetalheOcorrencia receives it as a position
			// into the static filtered list. The two only line up when the search is empty, as on the
			// first load.
			int position = 0;

			for (Object ocorrencia : allOcorrencias) {
				DadosOcorrencias item = (DadosOcorrencias) ocorrencia;
				// A record matches when its code equals the notification id and its type equals
				// screenType minus 3. For example, screenType 4 selects a record of type 1 with
				// the same code.
				if (item.getCodigo() == pageIndex && item.getTipo() == screenType - 3) {
					Intent intent = new Intent(this, DetalheOcorrencia.class);
					intent.putExtra("posicao", position);
					startActivity(intent);
					return;
				}
				position++;
			}

			// Nao encontrou a ocorrencia na lista
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Reached only when no record matched. setCancelable(false) means the alert can only
			// be closed with OK.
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

	/**
	 * Concatenates the server base URL from AppState with the occurrences path resource. It uses
	 * assignment, not append.
	 */
	private void buildUrl() {
		url = AppState.getInstance().getSophiaUrl() + getString(R.string.url_ocorrencias);
	}

	/**
	 * show stores a new dialog in progressDialog, and hide dismisses whichever dialog was stored
	 * last. Callers therefore pair one show with one hide.
	 */
	public void showProgress(boolean show) {

		if (show) {
			progressDialog = ProgressDialog.show(this, "", getString(R.string.dialog_carregando));
		} else
			progressDialog.dismiss();
	}

	/**
	 * Yes calls loadOcorrencias again, which rebuilds the URL and opens a new progress dialog. No
	 * only closes the prompt and leaves the current list as it is. One listener serves both
	 * buttons, and the switch on which picks the action.
	 */
	public void showErrorDialog() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						loadOcorrencias();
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

		setContentView(R.layout.ocorrencias);

		FirebaseApp.initializeApp(getApplicationContext());

		// Recreated on every onCreate, so a new instance starts with an empty list until its first
		// load completes.
		ocorrencias = new ArrayList();

		emptyLayout = (LinearLayout) findViewById(R.id.ll_no_info);

		listView = (ListView) findViewById(R.id.lv_ocorrencias);
		searchField = (EditText) findViewById(R.id.et_pesquisa);
		menuHelper = new SlideMenu(this);
		menuButton = (ImageButton) findViewById(R.id.bt_menu);
		menuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isOpen is read before toggle. A false result therefore means the menu is about
				// to open, so the search field and list rows are disabled to ignore touches behind
				// it.
				if (!menuHelper.isOpen()) {
					searchField.setEnabled(false);
					AppUtils.setViewsEnabled(listView, false);
				} else {
					searchField.setEnabled(true);
					AppUtils.setViewsEnabled(listView, true);
				}
				// Close soft keyboard if visible
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);

				menuHelper.toggle();
			}
		});
		refreshButton = (ImageButton) findViewById(R.id.bt_atualizar);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadOcorrencias();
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
				// Each edit refilters the data already held in AppState, so typing never starts a
				// request.
				refreshList();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The adapter is built over the filtered ocorrencias list, so position indexes
				// that list, not the full AppState list.
				Intent it = new Intent(Ocorrencias.this, DetalheOcorrencia.class);
				it.putExtra("posicao", position);
				startActivity(it);

			}
		});

		LinearLayout topBar = (LinearLayout) findViewById(R.id.ll_topBar);
		topBar.setBackgroundColor(LayoutLoader.getColor(this, "CorOcorrencias"));

		TextView title = (TextView) findViewById(R.id.textView1);
		title.setTextColor(LayoutLoader.getColor(this, "CorTextoMenu"));

		LinearLayout bkgContent = (LinearLayout) findViewById(R.id.bkg_content);
		bkgContent.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoConteudo"));

		RelativeLayout bkgPesquisa = (RelativeLayout) findViewById(R.id.RelativeLayout1);
		bkgPesquisa.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoPesquisa"));

		// findViewById returns the same view stored in searchField. This lookup only applies the
		// search colours to it.
		EditText etPesquisa = (EditText) findViewById(R.id.et_pesquisa);
		etPesquisa.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoPesquisa"));
		etPesquisa.setTextColor(LayoutLoader.getColor(this, "CorTextoPesquisa"));

		LinearLayout spaceSearchbar = (LinearLayout) findViewById(R.id.space_searchbar);
		spaceSearchbar.setBackgroundColor(LayoutLoader.getColor(this, "CorEspacoBarraPesquisa"));

		// This local shadows the emptyLayout field but refers to the same view.
		LinearLayout emptyLayout = (LinearLayout) findViewById(R.id.ll_no_info);
		emptyLayout.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoConteudo"));

		TextView textEmpty = (TextView) findViewById(R.id.tv_no_info);
		textEmpty.setTextColor(LayoutLoader.getColor(this, "CorTextoPesquisa"));

		ListView ocorrenciasList = (ListView) findViewById(R.id.lv_ocorrencias);
		ocorrenciasList.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoConteudo"));

		ActionBarHelper helper = new ActionBarHelper(this);
		helper.setupRefreshButton();
		helper.setupMenuButton();

		// The first load starts only after all listeners and views are set, because the response
		// handlers use searchField, listView and emptyLayout.
		loadOcorrencias();

	}

}
