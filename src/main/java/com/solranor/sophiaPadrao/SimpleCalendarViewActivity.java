/*
 * Builds a month calendar screen that asks the server for the chosen student's class calendar when
 * it is created, then lists the events of whichever day the calendar points at. A successful parse
 * leaves the days in AppState, and onDateSelected scans them for the day matching the tapped date.
 * The list rows map by position onto selectedEvents, so the click handler reads the same list the
 * adapter was given. A server fault shows the server's own message, while any other failure offers
 * a retry that runs loadCalendar again.
 */
package com.solranor.sophiaPadrao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.solranor.sophia.beans.DadosCalendario;
import com.solranor.sophia.beans.DadosEventoCalendario;
import com.solranor.sophia.parser.Parsers;
import com.solranor.sophiaPadrao.ScheduleDetail.Controller.ScheduleDetailController;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;

import app.adapter.EventListAdapter;
import app.connection.AppState;
import app.connection.AppUtils;
import app.connection.LayoutLoader;
import app.connection.VolleyConnection;

/**
 * The month calendar that Calendario and XCalendario embed. It loads the student's class calendar
 * and lists the events of the day picked; an event with a class record (ListaChamada) opens its
 * detail in ScheduleDetailController.
 */
public class SimpleCalendarViewActivity extends Activity implements CalendarView.DateSelectedListener {

	/**
	 * Built in code, not inflated; after loading, its current date decides which day's events are
	 * listed first.
	 */
	private CalendarView calendarView;

	private ListView eventosDiaList;

	private ProgressDialog progressDialog;

	/**
	 * The loaded day that matched the last picked date, or null when none matched; its date string
	 * goes into the detail intent.
	 */
	private DadosCalendario selectedDay;

	/**
	 * Replaced, not cleared, on each pick, so the adapter and the click handler always hold the
	 * same list instance.
	 */
	private ArrayList<DadosEventoCalendario> selectedEvents = new ArrayList<DadosEventoCalendario>();

	/**
	 * Runs inside an ActivityGroup, so dialogs are attached to the host's window.
	 */
	private Context getDialogContext() {
		return getParent() != null ? getParent() : this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_calendar_view);

		// The activity is its own listener, so tapping a day calls onDateSelected with the month
		// counted from 1.
		calendarView = new CalendarView(this, this);
		((LinearLayout) findViewById(R.id.ll_calendar)).addView(calendarView,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		eventosDiaList = (ListView) findViewById(R.id.lv_eventos_dia);
		eventosDiaList.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoConteudo"));
		eventosDiaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				// The position indexes selectedEvents because onDateSelected built the adapter
				// from that same list.
				DadosEventoCalendario evento = selectedEvents.get(position);
				// Only events with a class record have a detail; the adapter marks them with "+".
				if (evento.getListaChamada() > 0) {
					Intent i = new Intent(SimpleCalendarViewActivity.this, ScheduleDetailController.class);
					i.putExtra("listaMaterial", evento.getListaChamada());
					i.putExtra("eventDescr", evento.getDescricao());
					// selectedDay is non-null here, because selectedEvents only gets entries when
					// a day matched and selectedDay was set with it.
					i.putExtra("eventDate", selectedDay.getData());
					startActivity(i);
				}
			}
		});

		// The list stays empty until the request succeeds, since the first onDateSelected call
		// comes from the success path.
		loadCalendar();
	}

	/**
	 * Fetches the class calendar of the student chosen by getStudentIndex; Parsers.parseCalendario
	 * stores it in AppState's grades.
	 */
	private void loadCalendar() {
		// The student is read by index from the login's student list, and that student's internal
		// code becomes the codigo query parameter.
		String url = AppState.getInstance().getSophiaUrl() + getString(R.string.url_calendario)
				+ "?codigo=" + AppState.getInstance().getLoginData().getAlunos()
				.get(AppState.getInstance().getStudentIndex()).getCodigoInterno();
		// Every outcome of the request, success or error, dismisses this progress dialog first.
		showProgress(true);
		VolleyConnection connection = new VolleyConnection(this);
		connection.setListener(new VolleyConnection.ConnectionListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String response) {
				showProgress(false);
				// A body with an "ExceptionDetail" key is a server fault even on a success status,
				// so it is checked before any parsing.
				if (response.indexOf("\"ExceptionDetail\":") > -1) {
					showMessage(Parsers.parseErrorMessage(response, SimpleCalendarViewActivity.this));
				} else if (Parsers.parseCalendario(response)) {
					// Lists the day the calendar currently shows, today at first, as if it had
					// been tapped. Calendar months start at 0, so 0 becomes 1.
					Calendar shown = Calendar.getInstance();
					shown.setTimeInMillis(calendarView.getDate());
					onDateSelected(shown.get(Calendar.DAY_OF_MONTH), shown.get(Calendar.MONTH) + 1,
							shown.get(Calendar.YEAR));
				} else {
					// parseCalendario returned false: nothing usable was stored, so the user is
					// offered a retry.
					showRetryDialog();
				}
			}

			@Override
			public void onError(int errorCode, VolleyError error) {
				showProgress(false);
				// Stays empty when there is no response body or its charset is unsupported, and an
				// empty body leads to the retry dialog.
				String body = "";
				NetworkResponse networkResponse = error.networkResponse;
				if (networkResponse != null && networkResponse.data != null) {
					try {
						// Decodes the error body with the charset named in the response headers.
						body = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
					} catch (UnsupportedEncodingException e) {
						body = "";
					}
				}
				if (body.indexOf("\"ExceptionDetail\":") > -1) {
					showMessage(Parsers.parseErrorMessage(body, SimpleCalendarViewActivity.this));
				} else {
					showRetryDialog();
					Log.v(AppUtils.getAppName(), error.getMessage() + " ");
				}
			}
		});
		connection.sendWithToken(url);
	}

	/**
	 * Lists the events of the loaded calendar day that matches the date; a day the calendar does
	 * not hold shows an empty list.
	 */
	@Override
	public void onDateSelected(int day, int month, int year) {
		// Resets first, so a date with no match shows an empty list instead of the previous day's
		// events.
		selectedDay = null;
		selectedEvents = new ArrayList<DadosEventoCalendario>();
		ArrayList grades = AppState.getInstance().getCalendario();
		if (grades != null) {
			// A linear scan where the first day whose day, month and year all match wins, then the
			// loop stops.
			for (Object item : grades) {
				DadosCalendario calendario = (DadosCalendario) item;
				if (calendario.getDia() == day && calendario.getMes() == month && calendario.getAno() == year) {
					selectedDay = calendario;
					// A matched day with null events keeps the empty list, so the adapter is never
					// given null.
					if (calendario.getEventos() != null) {
						selectedEvents = calendario.getEventos();
					}
					break;
				}
			}
		}
		eventosDiaList.setAdapter(new EventListAdapter(this, selectedEvents));
	}

	private void showProgress(boolean show) {
		if (show) {
			// Keeps the handle so a later hide can dismiss it; hiding when no dialog is open does
			// nothing.
			progressDialog = ProgressDialog.show(getDialogContext(), "", getString(R.string.dialog_carregando));
		} else if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void showMessage(String message) {
		new AlertDialog.Builder(getDialogContext()).setMessage(message)
				.setNegativeButton(getString(R.string.bt_ok), null).show();
	}

	private void showRetryDialog() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button retries; the negative one just closes the dialog.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					loadCalendar();
				}
			}
		};
		new AlertDialog.Builder(getDialogContext()).setMessage(getString(R.string.dialog_falha_carregar))
				.setPositiveButton(getString(R.string.bt_sim), dialogClickListener)
				.setNegativeButton(getString(R.string.bt_nao), dialogClickListener).show();
	}
}
