/*
 * Builds and fills the screen that shows the details of one schedule entry. setupLayout sets the
 * content view through the controller, tints the views with colors that LayoutLoader looks up by
 * key, and keeps a reference to the WebView. loadDetails needs that reference, so setupLayout must
 * run first. loadDetails then turns the entry into one HTML string and loads it into the WebView.
 * showProgress and showErrorDialog wrap a loading dialog and an error alert for the same activity.
 */
package app.scheduledetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.util.Log;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solranor.sophia.beans.ScheduleDetailBeans;
import com.solranor.sophiaPadrao.R;
import com.solranor.sophiaPadrao.ScheduleDetail.Controller.ScheduleDetailController;

import app.connection.AppUtils;
import app.connection.LayoutLoader;
import app.connection.MenuController;
import topbar.ActionBarHelper;

public class ScheduleDetailView {

	private Activity activity;
	private ScheduleDetailController controller;
	/**
	 * Assigned in setupLayout and read by loadDetails; it stays null until setupLayout has run.
	 */
	private WebView webView;
	private LinearLayout menuLayout;
	/**
	 * Keeps the dialog from the last showProgress(true) call so that a later showProgress(false)
	 * can dismiss that same instance.
	 */
	private ProgressDialog progressDialog;

	public ScheduleDetailView(Activity activity, ScheduleDetailController controller) {
		this.activity = activity;
		this.controller = controller;
	}

	/**
	 * If no dialog has been shown yet, dismiss throws; the exception is caught and only logged, so
	 * callers never see it.
	 */
	public void showProgress(boolean show) {
		try {
			if (show)
				progressDialog = ProgressDialog.show(
						activity,
						"",
						activity.getString(R.string.dialog_carregando));
			else
				progressDialog.dismiss();
		} catch (Exception e) {
			Log.v(AppUtils.getAppName(), "Error = " + e.toString());
		}
	}

	/**
	 * The alert has a single button, and pressing it finishes the activity, so any error shown
	 * here ends the screen.
	 */
	public void showErrorDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message);
		builder.setNegativeButton(activity.getString(R.string.bt_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).show();
	}

	public void setupLayout() {
		controller.setContentView(R.layout.schedule_detail);

		// On tablets the orientation is locked to landscape and the menu panel is handed to a
		// MenuController; on phones both steps are skipped.
		if (AppUtils.isTablet(activity)) {
			controller
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			menuLayout = (LinearLayout) controller.findViewById(R.id.ll_menu);
			new MenuController(menuLayout, activity);

		}

		// -- Recuperando os Views --//
		webView = (WebView) controller.findViewById(R.id.webView);
		LinearLayout ll_topBar = (LinearLayout) controller
				.findViewById(R.id.ll_topBar);
		// Each view gets its color from a LayoutLoader key instead of a fixed value: the top bar,
		// its text and the content background each use a different key.
		ll_topBar.setBackgroundColor(LayoutLoader.getColor(activity,
				"CorCalendario"));
		TextView textView = (TextView) controller.findViewById(R.id.textView1);
		textView.setTextColor(LayoutLoader.getColor(activity, "CorTextoMenu"));
		LinearLayout bkgContent = (LinearLayout) controller
				.findViewById(R.id.bkg_content);
		bkgContent.setBackgroundColor(LayoutLoader.getColor(activity,
				"CorFundoConteudo"));

		ActionBarHelper actionBar = new ActionBarHelper(activity);
		LinearLayout ll = (LinearLayout) controller
				.findViewById(R.id.space_searchbar);
		// The search-bar spacer may be missing from the layout, so it is tinted only when
		// findViewById returns it.
		if (ll != null) {
			ll.setBackgroundColor(LayoutLoader.getColor(activity, "CorEspacoBarraPesquisa"));
		}
	}

	public void loadDetails(
			ScheduleDetailBeans scheduleBeans, String title, String dateString) {
		String html = null;
		// The mask drops the alpha byte and the format prints the remaining RGB as six hex digits,
		// for example 0xFF336699 becomes #336699, a form CSS accepts.
		String colorCalendarioTexto = String.format("#%06X", (0xFFFFFF & LayoutLoader
				.getColor(activity, "CorCalendarioTextoEvento")));
		String colorOcorrenciasTexto = String.format("#%06X", (0xFFFFFF & LayoutLoader
				.getColor(activity, "CorOcorrenciasTexto")));

		// Opens an outer div that is closed at the end. Inside it go the bold title and a date
		// line whose label comes from a string resource.
		html = "<div style=\"width: 100%; word-wrap: break-word; font-family:Verdana; font-size: 14px;\" >"
				+ "<span style='color: "
				+ colorCalendarioTexto
				+ "; font-weight: bold;'>"
				+ title
				+ "<br></span><br>"
				+ "<span style='color: "
				+ colorCalendarioTexto
				+ "; font-weight: bold;'>"
				+ activity.getString(R.string.tv_TituloData)
				+ "</span> "
				+ "<span style='color: "
				+ colorOcorrenciasTexto
				+ ";'>"
				+ dateString
				+ "</span> <br><br>";

		// A value of "-1" marks a section as absent. The same test decides whether the extra-class
		// and task sections below are added.
		if (!scheduleBeans.getMateriaLecionada().equals("-1")) {
			html = html
					+ "<div style='color: "
					+ colorCalendarioTexto
					+ "; font-weight: bold;'>"
					+ activity.getString(R.string.title_subjectTaught)
					+ "</div><br>\n\t\t"
					+ "<span style='margin-left: 20px; color: "
					+ colorOcorrenciasTexto
					+ ";'>"
					+ scheduleBeans.getMateriaLecionada()
					+ "</span><br><BR>";

		}
		if (!scheduleBeans.getAtividadeExtraclasse().equals("-1")) {
			html = html
					+ "<div style='color: "
					+ colorCalendarioTexto
					+ "; font-weight: bold;'>"
					+ activity.getString(R.string.title_extraClass)
					+ "</div><br>\n\t\t"
					+ "<span style='margin-left: 20px; color: "
					+ colorOcorrenciasTexto
					+ ";'>"
					+ scheduleBeans.getAtividadeExtraclasse()
					+ "</span><br><BR>";
		}
		if (!scheduleBeans.getTarefas().equals("-1")) {
			html = html
					+ "<div style='color: "
					+ colorCalendarioTexto
					+ "; font-weight: bold;'>"
					+ activity.getString(R.string.title_tasks)
					+ "</div><br>\n\t\t"
					+ "<span style='margin-left: 20px; color: "
					+ colorOcorrenciasTexto
					+ ";'>"
					+ scheduleBeans.getTarefas() + "</span><br><BR>";
		}

		// Closes the outer div opened in the first fragment.
		html = html + "</div>";

		// A transparent background lets whatever lies behind the WebView show through.
		webView.setBackgroundColor(Color.TRANSPARENT);
		// Loads the HTML as UTF-8 text with a null base URL and a null history URL.
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}
}
