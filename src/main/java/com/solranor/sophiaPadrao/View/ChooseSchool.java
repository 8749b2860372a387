/*
 * Screen where the user searches a school list and picks one school. onCreate shows the loading
 * layout, checks permission and starts loading through ChooseSchoolController; onSchoolsLoaded
 * copies the result into allSchools and starts a timer. Keystrokes only record the text and its
 * time, and the timer filters once typing pauses, writing the matches into filteredSchools, the
 * list the adapter shows. Tapping a school asks for confirmation, then calls selectSchool and
 * switches to the download state. onLayoutLoaded either offers a link to the school's own app or
 * opens Login.
 */
package com.solranor.sophiaPadrao.View;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.solranor.sophia.beans.SchoolLayoutInfo;
import com.solranor.sophia.beans.SchoolsBeans;
import com.solranor.sophiaPadrao.Controller.ChooseSchoolController;
import com.solranor.sophiaPadrao.R;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import app.adapter.SchoolListAdapter;

import app.download.DownloadQueue;

import app.connection.AppState;
import app.connection.AppUtils;
import app.connection.DeviceUtils;

public class ChooseSchool extends AppCompatActivity implements ChooseSchoolController.ChooseSchoolListener, SchoolListAdapter.OnSchoolClickListener {
	/**
	 * Created by startSearchPolling; it is cancelled when a download starts and in onDestroy.
	 */
	private Timer searchTimer;
    /**
     * Full school list, the source for filtering; its contents are replaced on each
     * onSchoolsLoaded.
     */
    private ArrayList allSchools;
    /**
     * The same list instance the adapter holds; it is cleared and refilled in place, and
     * onItemClick indexes it by adapter position.
     */
    private ArrayList filteredSchools;
    private SchoolListAdapter schoolsAdapter;
    private RecyclerView schoolsList;
    private EditText searchInput;

    private ChooseSchoolController presenter;

    private SchoolsBeans selectedSchool;

    /**
     * Set when the user confirms a school before permission is granted, so
     * onRequestPermissionsResult knows to resume the download.
     */
    private boolean waitingForPermission = false;

    private LinearLayoutManager layoutManager;
    private LinearLayout loadingLayout;
    private LinearLayout dataLayout;
    private ProgressBar progressBar;

    private TextView loadingInfoText;

    /**
     * Text most recently filtered; the poller compares typedText against it to skip repeat
     * filtering.
     */
    private String lastSearchText;
    private volatile String typedText = "";
    private volatile Date lastTypeTime;

    /**
     * Must run on the UI thread because it touches views, which is why the poller posts it. The
     * input is lowercased, split with NFD and stripped of non-ASCII marks, so "São" becomes "sao"
     * before it is matched. It reads searchInput directly rather than typedText.
     */
    private void filterSchools() {
        filteredSchools.clear();

        String text = searchInput.getEditableText().toString().toLowerCase();
        text = Normalizer.normalize(text, Normalizer.Form.NFD)
                .replaceAll("[^\\p{ASCII}]", "");
        // With two characters or fewer the list stays empty, so "ab" shows no schools and "abc"
        // starts matching.
        if (text.length() > 2) {
            Iterator it = allSchools.iterator();
            SchoolsBeans school;
            while (it.hasNext()) {
                school = (SchoolsBeans) it.next();
                // Substring match on the search name or the serial number; a school that matches
                // both fields is still added only once.
                if (school.getSearchSchoolName().contains(text) || school.getNumeroSerie().contains(text)) {
                    filteredSchools.add(school);
                }
            }
        }

        schoolsAdapter.setSchools(filteredSchools);
        schoolsAdapter.notifyDataSetChanged();
    }

    /**
     * dialog is null when this runs from onRequestPermissionsResult, after the confirmation dialog
     * has already closed.
     */
    private void startSchoolDownload(DialogInterface dialog) {
        presenter.selectSchool(selectedSchool);
        
	    schoolsList.setVisibility(View.INVISIBLE);
        
        progressBar.setVisibility(View.VISIBLE);
        // Stops filtering during the download. searchTimer exists here because list items appear
        // only after filterSchools, which only the poller calls.
        searchTimer.cancel();
        searchTimer.purge();
        showLoadingState(true);
	    if (dialog != null) {
		    dialog.dismiss();
	    }
    }

    private void showDataLayout() {
        dataLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the spinner and calls presenter.loadSchools, which is what starts or restarts the
     * school list load here.
     */
    private void retryLoadSchools() {
        progressBar.setVisibility(View.VISIBLE);
        presenter.loadSchools();
    }
    
    /**
     * false shows the school-loading text and true shows the layout-download text.
     */
    private void showLoadingState(boolean downloadingLayout) {
        dataLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        if(!downloadingLayout) {
            loadingInfoText.setText(getString(R.string.txt_loadSchools));
        } else {
            loadingInfoText.setText(getString(R.string.txt_downloadLayout));
        }
    }

    /**
     * The timer runs on a background thread and ticks every 500 ms, filtering only after more than
     * 500 ms without a keystroke. Example: a keystroke at 1000 ms, then a tick at 1300 sees 300 ms
     * and skips, and a tick at 1800 sees 800 ms and filters if the text changed. The spinner shown
     * by afterTextChanged is hidden by a later quiet tick that finds the text already filtered.
     */
    private void startSearchPolling() {
        searchTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Date now = new Date();
                // lastTypeTime and typedText are written on the UI thread and read on the timer
                // thread, so both are volatile.
                if(now.getTime() - lastTypeTime.getTime() > 500) {
                    Log.v(AppUtils.getAppName(), "Mais de 1 seg");
                    // Copies the volatile field once so that the comparison and the assignment use
                    // the same value.
                    String newText = typedText;
                    if(!newText.equals(lastSearchText)) {
                        Log.v(AppUtils.getAppName(), "Buscando Texto diferente");
                        lastSearchText = newText;
                        
                        // View work is posted to the UI thread because the timer thread must not
                        // touch views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                filterSchools();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
        };

        // First run after 500 ms, then every 500 ms.
        searchTimer.schedule(timerTask, 500, 500);
    }

    @Override
    public void onSchoolError(final String error, int errorCode) {
        progressBar.setVisibility(View.GONE);
        Snackbar connectionErrorSnack = Snackbar.make(
                findViewById(R.id.ll_data), getString(R.string.tv_connection_error), Snackbar.LENGTH_INDEFINITE);
        connectionErrorSnack.setAction(getString(R.string.tv_connection_error_try_again), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryLoadSchools();
            }
        });
        // Changing message text color
        TextView viewSnack = (TextView) connectionErrorSnack.getView().findViewById(
                R.id.snackbar_text);
        viewSnack.setTextColor(Color.WHITE);
        connectionErrorSnack.setActionTextColor(AppUtils.getColor(this, R.color.ColorTextSnackBarButton));
        connectionErrorSnack.show();
    }

    @Override
    public void onLayoutError(String errorMsg, int errorCode) {
        progressBar.setVisibility(View.GONE);
        Snackbar schoolConnectionErrorSnack = Snackbar
                .make(findViewById(R.id.ll_data), getString(R.string.tv_connection_error),
                        Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.tv_connection_error_try_again), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.selectSchool(selectedSchool);
                    }
                });
        // Changing message text color
        TextView viewSchoolSnack = (TextView) schoolConnectionErrorSnack.getView().findViewById(
                R.id.snackbar_text);
        viewSchoolSnack.setTextColor(Color.WHITE);
        schoolConnectionErrorSnack.setActionTextColor(AppUtils.getColor(this, R.color.ColorTextSnackBarButton));
        schoolConnectionErrorSnack.show();
    }

    

    @Override
    public void onLayoutLoaded(final SchoolLayoutInfo schoolLayout) {
        if (schoolLayout.getInfo().getGenericSchool() == 0
                && schoolLayout.getInfo().getColors() == null) {
            showDataLayout();
            schoolsList.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            // Restarts polling, which startSchoolDownload cancelled.
            startSearchPolling();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.txt_downloadOwnApp));
            builder.setNegativeButton(getString(R.string.bt_downloadOwnApp_cancel),
                    new DialogInterface.OnClickListener() {
                        // An empty handler is enough because the dialog closes itself on a button
                        // press, leaving the list shown.
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            builder.setPositiveButton(getString(R.string.bt_downloadOwnApp), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    String urlDownloadCustom = schoolLayout.getInfo().getUrlDownloadCustom();
                    if (!(urlDownloadCustom.startsWith("http://") || urlDownloadCustom.startsWith("https://"))) {
                        urlDownloadCustom = "http://" + urlDownloadCustom;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(urlDownloadCustom));

                    startActivity(intent);
                }
            });
            AlertDialog alerta = builder.create(); // cria alerta
            alerta.show(); // exibe dialogo
        } else {
            Intent intent = new Intent(this, Login.class);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onSchoolsLoaded(ArrayList allSchools) {
        showDataLayout();
        dataLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        this.allSchools.clear();
        this.allSchools.addAll(allSchools);
        progressBar.setVisibility(View.GONE);
        startSearchPolling();
    }

    @SuppressLint("ClickableViewAccessibility")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(AppUtils.getAppName(), "Creating Choose School");
        
        if(AppUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // The presenter and both lists must exist before the adapter is built over filteredSchools
        // and before any callback arrives.
        presenter = new ChooseSchoolController(this);
        presenter.setListener(this);
        
        allSchools = new ArrayList<SchoolsBeans>();
        filteredSchools = new ArrayList<>();
        
        setContentView(R.layout.choose_school);

        // On phones up to API 34 the top bar is set to 60 dp.
        if(!AppUtils.isTablet(this) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            LinearLayout topBar = (LinearLayout) findViewById(R.id.ll_top_bar);
            LinearLayout.LayoutParams layoutParams   = (LinearLayout.LayoutParams) topBar.getLayoutParams();
            layoutParams.height = (int) DeviceUtils.dpToPx(this, 60);
            topBar.setLayoutParams(layoutParams);
        }
        
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(AppUtils.getColor(this, R.color.progressBarTintColor),
                PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(View.GONE);

        schoolsList = (RecyclerView) findViewById(R.id.cardSchools);

        layoutManager = new LinearLayoutManager(this);
        
        schoolsList.setLayoutManager(layoutManager);

        schoolsAdapter = new SchoolListAdapter(filteredSchools, this);
        schoolsList.setAdapter(schoolsAdapter);

        schoolsAdapter.setOnSchoolClickListener(this);
        
        lastSearchText = "";
        // Must be set before polling starts, because the timer reads lastTypeTime.getTime().
        lastTypeTime = new Date();
        
        searchInput = (EditText) findViewById(R.id.et_cod_escola);
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on the UI thread for each edit; it only hands the time and text to the
                // poller and shows the spinner until a later tick hides it.
                lastTypeTime = new Date();
                typedText = s.toString();
                progressBar.setVisibility(View.VISIBLE);
            }
        });
        
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard is hidden only on the send action, but returning true consumes
                // every editor action.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                return true;
            }
        });

        schoolsList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            @Override
            public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView view, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                                
            }
        });
        
        dataLayout = (LinearLayout) findViewById(R.id.ll_data);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        ProgressBar loadingProgressBar = (ProgressBar) findViewById(R.id.progressBarLoading);
        loadingProgressBar.getIndeterminateDrawable().setColorFilter(AppUtils.getColor(this, R.color.progressBarTintColor), PorterDuff.Mode.SRC_IN);
        loadingInfoText = (TextView) findViewById(R.id.txt_loadingInfo);
        loadingProgressBar.setVisibility(View.VISIBLE);
        // The initial state shows the school-loading text until onSchoolsLoaded or onSchoolError.
        showLoadingState(false);

        Log.v(AppUtils.getAppName(), "Start info to check permission");
        // Permission is checked before the list loads; a later grant only starts a download if
        // waitingForPermission is set.
        presenter.checkPermission();
        retryLoadSchools();
    }

    @Override
    public void onPause() {
        // The download receiver stays registered while downloads are pending; onResume registers
        // it again.
        if (!DownloadQueue.getInstance(this).hasPending()) {
            DownloadQueue.getInstance(this).unregisterReceiver();
        }
        super.onPause();
        AppState.getInstance().setForeground(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if(waitingForPermission) {
                startSchoolDownload(null);
            }
        }

        // The flag is reset whether permission was granted or denied, so a denial does not leave a
        // download waiting for a later result.
        waitingForPermission = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        DownloadQueue.getInstance(this).registerReceiver();
        AppState.getInstance().setForeground(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The search poller would otherwise keep running, and holding this screen, once it closes.
        if (searchTimer != null) {
            searchTimer.cancel();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // position refers to filteredSchools because it is the list the adapter displays.
        selectedSchool = (SchoolsBeans) filteredSchools.get(position);

        // The "%@" placeholder in the message is replaced with the school's mobile description.
        final String message = getString(R.string.txt_ChooseSchool_liteBody).replace("%@",
                this.selectedSchool.getDescricaoMobile());

	    final AlertDialog dialog = new AlertDialog.Builder(this).create();
	    /** Seta titulo */
	    dialog.setTitle(getString(R.string.txt_ChooseSchool_title));
	    dialog.setMessage(message);
	    /** If Yes is pressed */
	    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.bt_yes),  new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
			    if (presenter.checkPermission()) {
				    startSchoolDownload(dialog);
			    } else {
				    // Only the flag is set here; the download starts from
				    // onRequestPermissionsResult once permission is granted.
				    waitingForPermission = true;
			    }
		    }
	    });
	    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.bt_no), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
			    dialog.dismiss();
		    }
	    });
	    dialog.show();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Requires a focused view, because getCurrentFocus() is dereferenced to get the window
        // token.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    

}
