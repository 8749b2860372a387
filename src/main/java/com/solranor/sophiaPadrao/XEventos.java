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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.solranor.sophia.beans.DadosAlunos;
import com.solranor.sophia.beans.DadosCalendario;
import com.solranor.sophia.beans.DadosEventoCalendario;
import com.solranor.sophia.parser.Parsers;
import com.solranor.sophiaPadrao.View.Login;

import app.adapter.CalendarDayAdapter;
import app.connection.AppState;
import app.connection.AppUtils;
import app.connection.LayoutLoader;
import app.connection.MenuController;
import app.connection.VolleyConnection;
import app.download.FileUtils;
import topbar.ActionBarHelper;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Lists calendar days that have events, with a text filter applied locally over the days already
 * loaded in AppState.
 */
public class XEventos extends BaseActivity {

	// elementos da tela
	private LinearLayout menuLayout;
	private LinearLayout noInfoLayout;
	private ListView eventsList;
	private RelativeLayout searchBarLayout;
	private ImageButton refreshButton;
	private ImageButton searchButton;
	private EditText searchField;
	private ProgressDialog progressDialog;
	private ArrayList calendars;
	private String eventsUrl;



	/**
	 * The URL is rebuilt on every call before the code is appended, so retries and refreshes do
	 * not stack repeated "?codigo=" suffixes.
	 */
	private void fetchEvents() {
		buildEventsUrl();
		appendStudentCode();
		showProgress(true);
		VolleyConnection connection = new VolleyConnection(XEventos.this);

		connection
				.setListener(new VolleyConnection.ConnectionListener() {

					@Override
					public void onSuccess(String response) {
						// checks if an exception was returned
						if (response.indexOf("\"ExceptionDetail\":") > -1) {
							String errorMessage = Parsers.parseErrorMessage(
									response, XEventos.this);
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
									XEventos.this);
							alertDialogBuilder.setMessage(errorMessage);
							alertDialogBuilder
									.setNegativeButton(
											getString(R.string.bt_ok),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {

													// closes the dialog
												}
											}).show();
							// The progress dialog is dismissed on every exit path of the response
							// handling. Each fetch opens a new one, and showProgress(false) only
							// dismisses the most recent.
							showProgress(false);
							return;
						}

						// parses result
						boolean exists = Parsers
								.parseCalendarioDias(response);
						showProgress(false);
						// verifies if had found some event
						if (exists) {
							// filter and load screen info
							filterEvents();
						} else {
							// verifies if is from notification

							if (AppState.getInstance().isSessionActive()) {
								// displays the error message
								showLoadError();
							} else {
								// clears the saved login
								FileUtils fu = new FileUtils();
								fu.writeFile("", AppUtils.getLoginFile(),
										XEventos.this);

								// show login screen
								Intent it = new Intent(XEventos.this,
										Login.class);
								startActivity(it);
								finish();
								overridePendingTransition(0, 0);

							}
						}
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onError(int statusCode, VolleyError error) {
						// raw stays "" when there is no response body, or when the charset is
						// unsupported, so the ExceptionDetail check below simply fails and the
						// generic retry dialog is shown.
						String raw = "";
						// gets the body of the network response
						NetworkResponse response = error.networkResponse;
						if (response != null && response.data != null) {
							raw = "";
							try {
								raw = new String(
										response.data,
										HttpHeaderParser.parseCharset(response.headers));
							} catch (UnsupportedEncodingException e) {
								/* ignore */
							}
						}

						// gets the exception message
						if (raw.indexOf("\"ExceptionDetail\":") > -1) {
							String errorMessage = Parsers.parseErrorMessage(
									raw, XEventos.this);
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
									XEventos.this);
							alertDialogBuilder.setMessage(errorMessage);
							alertDialogBuilder
									.setNegativeButton(
											getString(R.string.bt_ok),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {

													// closes the dialog
												}
											}).show();
							showProgress(false);
							return;
						}
						showProgress(false);
						showLoadError();
						Log.v(AppUtils.getAppName(), error.getMessage() + " ");
					}
				});
		// send the request
		connection.sendWithToken(eventsUrl);
	}

	/**
	 * Must follow buildEventsUrl, which resets eventsUrl. The student chosen is the login's
	 * student list entry at index getStudentIndex(), so that value must be a valid index into the
	 * list.
	 */
	private void appendStudentCode() {
		// appends the student code
		eventsUrl += "?codigo="
				+ ((DadosAlunos) AppState
						.getInstance()
						.getLoginData()
						.getAlunos()
						.get(AppState.getInstance().getStudentIndex()))
						.getCodigoInterno();

	}

	/**
	 * A day is kept once if any of its events contains the search text, compared
	 * case-insensitively. The break avoids adding the same day twice. An empty filter keeps every
	 * day that has at least one event.
	 */
	private void filterEvents() {
		// initialize filtered array
		calendars = new ArrayList();
		DadosCalendario calendar;
		DadosEventoCalendario event;
		for (Object obj : AppState.getInstance().getCalendarioDias()) {
			calendar = (DadosCalendario) obj;
			for (Object objEvent : calendar.getEventos()) {
				event = (DadosEventoCalendario) objEvent;
				// if contains the filter text, adds day to filtered list
				if (event.getDescricao()
						.toUpperCase()
						.contains(
								searchField.getEditableText().toString()
										.toUpperCase())) {
					calendars.add(calendar);
					break;
				}
			}
		}

		// verifies if had found some result and filter text is empty
		if (calendars.size() == 0
				&& searchField.getEditableText().toString().equals("")) {
			noInfoLayout.setVisibility(View.VISIBLE);
		} else {
			noInfoLayout.setVisibility(View.GONE);
		}

		// initialize the adapter
		CalendarDayAdapter adapter = new CalendarDayAdapter(this, calendars,
				searchField.getEditableText().toString());
		// sets the adapter
		eventsList.setAdapter(adapter);
	}

	private void buildEventsUrl() {
		// sets the url
		eventsUrl = AppState.getInstance().getSophiaUrl()
				+ getString(R.string.url_eventos);
	}

	/**
	 * Shows or hide the loading dialog
	 * 
	 * @param show
	 *            (true shows, false hides)
	 */
	public void showProgress(boolean show) {
		// depending on the value
		if (show) {
			progressDialog = ProgressDialog.show(XEventos.this, "",
					getString(R.string.dialog_carregando));
		} else {
			// hides the dialog
			progressDialog.dismiss();
		}
	}

	/**
	 * Shows the error message
	 * 
	 */
	public void showLoadError() {
		// defines the dialog interface listener
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					fetchEvents();
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(XEventos.this);
		builder.setMessage(getString(R.string.dialog_falha_carregar))
				.setPositiveButton(getString(R.string.bt_sim),
						dialogClickListener)
				.setNegativeButton(getString(R.string.bt_nao),
						dialogClickListener).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.initBase(savedInstanceState, 1);
		setContentView(R.layout.eventos);

		//premain methods
		FirebaseApp.initializeApp(getApplicationContext());
		
		// initialize the calendar list
		calendars = new ArrayList();

		// gets the layout element
		eventsList = (ListView) findViewById(R.id.lv_eventos);
		searchBarLayout = (RelativeLayout) findViewById(R.id.rl_pesquisa);
		searchField = (EditText) findViewById(R.id.et_pesquisa);
		menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
		searchButton = (ImageButton) findViewById(R.id.bt_pesquisar);
		noInfoLayout = (LinearLayout) findViewById(R.id.ll_no_info);

		// builds the menu
		new MenuController(menuLayout, XEventos.this);

		// sets the refresh button
		refreshButton = (ImageButton) findViewById(R.id.bt_atualizar);
		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// hides search bar
				searchBarLayout.setVisibility(View.GONE);
				// Clearing the text triggers afterTextChanged, which refilters before the new
				// fetch replaces the data.
				searchField.setText("");
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(searchField.getWindowToken(),
								0);
				// gets the calendar days
				fetchEvents();
			}
		});

		// sets the search button
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// if the search is active
				if (searchBarLayout.getVisibility() == View.VISIBLE) {
					// clear the field
					// hides search bar
					searchBarLayout.setVisibility(View.GONE);
					// Clearing the text here also refilters the list back to all loaded days.
					searchField.setText("");
					// hides the keyboard
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(
									searchField.getWindowToken(), 0);
				} else {
					// shows search bar
					searchBarLayout.setVisibility(View.VISIBLE);
					// focus the field
					searchField.requestFocus();
					// shows the keyboard
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.toggleSoftInput(InputMethodManager.SHOW_FORCED,
									0);
				}
			}
		});

		// sets the search field listeners
		searchField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Refilters on every edit, with no network call.
			@Override
			public void afterTextChanged(Editable s) {
				// filter the calendar
				filterEvents();
			}
		});

		// sets the layout colors
		((LinearLayout) findViewById(R.id.ll_topspace_xlarge))
				.setBackgroundColor(LayoutLoader.getColor(this,
						"CorEspacoSuperiorXLarge"));
		((LinearLayout) findViewById(R.id.ll_topBar)).setBackgroundColor(LayoutLoader.getColor(
				this, "CorEventos"));
		((TextView) findViewById(R.id.textView1)).setTextColor(LayoutLoader
				.getColor(this, "CorTextoMenu"));
		((LinearLayout) findViewById(R.id.bkg_content))
				.setBackgroundColor(LayoutLoader.getColor(this,
						"CorFundoConteudo"));
		((RelativeLayout) findViewById(R.id.rl_pesquisa))
				.setBackgroundColor(LayoutLoader.getColor(this,
						"CorFundoPesquisa"));
		searchField.setBackgroundColor(LayoutLoader.getColor(this,
				"CorFundoPesquisa"));
		searchField.setTextColor(LayoutLoader.getColor(this,
				"CorTextoPesquisa"));
		((LinearLayout) findViewById(R.id.space_searchbar))
		.setBackgroundColor(LayoutLoader.getColor(this,
				"CorEspacoBarraPesquisa"));
		noInfoLayout.setBackgroundColor(LayoutLoader.getColor(this,
				"CorFundoConteudo"));
		((TextView) findViewById(R.id.tv_no_info))
				.setTextColor(LayoutLoader.getColor(this, "CorTextoPesquisa"));

		eventsList.setBackgroundColor(LayoutLoader.getColor(this,
				"CorFundoConteudo"));
		
		//premain methods
		ActionBarHelper actionBar = new ActionBarHelper(this);
		actionBar.setupRefreshButton();
		actionBar.setupSearchButton();
		//end premain methods
		
		
		// load the calendar days
		fetchEvents();
	}
}
