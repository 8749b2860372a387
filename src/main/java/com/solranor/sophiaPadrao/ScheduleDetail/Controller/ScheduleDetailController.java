/*
 * Screen that takes a class record id, an event description and an event date from the intent that
 * started it, asks ScheduleLoader for that record's schedule detail and passes the result to
 * ScheduleDetailView. The activity is the loader's listener, and onCreate wires the view and the
 * loader before it starts the load. Each callback hides the progress indicator before it shows the
 * details or an error dialog.
 */
package com.solranor.sophiaPadrao.ScheduleDetail.Controller;

import android.os.Bundle;

import com.solranor.sophia.beans.ScheduleDetailBeans;
import com.google.firebase.FirebaseApp;
import com.solranor.sophiaPadrao.BaseActivity;
import com.solranor.sophiaPadrao.R;

import f2.ScheduleLoader;

import app.scheduledetail.ScheduleDetailView;

public class ScheduleDetailController extends BaseActivity implements ScheduleLoader.ScheduleLoaderListener {
    private int classRecordId = 0;
    private String eventDescription = "";
    private String eventDate = "";

    private ScheduleLoader scheduleLoader;
    private ScheduleDetailView scheduleView;

    @Override
    public void onScheduleLoaded(ScheduleDetailBeans scheduleDetailBeans) {
        scheduleView.showProgress(false);
        scheduleView.loadDetails(scheduleDetailBeans, eventDescription, eventDate);
    }

    @Override
    public void onLoadError(int errorCode, String message) {
        scheduleView.showProgress(false);

        // Only errorCode -1 shows the message that came with the error; any other code, say 500,
        // shows the generic unknown-error string instead.
        if (errorCode == -1) {
            scheduleView.showErrorDialog(message);
        } else {
            scheduleView.showErrorDialog(getString(R.string.RetornoLoginErroDesconhecido));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initBase(savedInstanceState, 1);
        FirebaseApp.initializeApp(this.getApplicationContext());

        this.scheduleView = new ScheduleDetailView(this, this);
        this.scheduleLoader = new ScheduleLoader(this);
        this.scheduleLoader.setListener(this);

        // getExtras() must return a bundle, so this screen has to be started with extras; the
        // record id is read from the "listaMaterial" key.
        this.classRecordId = getIntent().getExtras().getInt("listaMaterial");
        this.eventDescription = getIntent().getExtras().getString("eventDescr");
        this.eventDate = getIntent().getExtras().getString("eventDate");

        this.scheduleView.setupLayout();

        this.scheduleLoader.loadScheduleDetail(classRecordId);
        this.scheduleView.showProgress(true);
    }
}
