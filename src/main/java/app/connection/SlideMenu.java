/*
 * Builds and drives a slide-out side menu for one activity. It inflates the menu into the
 * activity's menu container, fills it from the login data held in AppState, and reveals or hides
 * it by sliding the content layout sideways with a translate animation. populateMenu runs once,
 * from the constructor: it shows only the items whose resources the current student has, colours
 * each item through LayoutLoader and highlights the item for the hosting activity. A click on an
 * item stores the target Intent in pendingIntent, sets navigateOnClose and calls toggle;
 * onAnimationEnd then lays the content out at the bounds that toggle computed and, when
 * navigateOnClose is set, starts the pending activity and finishes the current one. Logoff clears
 * the stored token locally before doLogoff sends its request, while the FSF item opens an external
 * URI at once and leaves the menu open.
 */
package app.connection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.solranor.sophia.parser.Parsers;
import com.solranor.sophiaPadrao.Arquivos;
import com.solranor.sophiaPadrao.Avisos;
import com.solranor.sophiaPadrao.Boletim;
import com.solranor.sophiaPadrao.Calendario;
import com.solranor.sophiaPadrao.ChatSupport.GetChats.Controller.GetChatsController;
import com.solranor.sophiaPadrao.Eventos;
import com.solranor.sophiaPadrao.FichaFinanceira;
import com.solranor.sophiaPadrao.Notas;
import com.solranor.sophiaPadrao.Ocorrencias;
import com.solranor.sophiaPadrao.R;
import com.solranor.sophiaPadrao.Sobre;
import com.solranor.sophiaPadrao.View.Login;

import app.download.FileUtils;

import java.util.ArrayList;

/**
 * Serves as the animation listener for its own slide and as the click listener for each item wired
 * in populateMenu, so one instance owns the open or closed state for the activity it was built
 * with.
 */
public class SlideMenu implements Animation.AnimationListener , View.OnClickListener  {
	/**
	 * Target frame for contentLayout after a slide; toggle fills it in and resetContentPosition
	 * applies it once the animation ends.
	 */
	private final Bounds bounds = new Bounds();
	/**
	 * Holds the inflated menu; it is GONE while the menu is closed, so it only shows during and
	 * after an opening slide.
	 */
	private final LinearLayout menuLayoutContainer;
	/**
	 * The activity's main content view (R.id.app), which is the view that actually slides.
	 */
	private final LinearLayout contentLayout;
	private final Activity activity;
	private final View menuView;
	/**
	 * Flipped only in onAnimationEnd, so while an animation runs it still holds the state from
	 * before toggle started.
	 */
	private boolean isOpened ;
	/**
	 * Set by onClick just before closing; it tells onAnimationEnd to start pendingIntent and
	 * finish this activity.
	 */
	private boolean navigateOnClose;
	/**
	 * Destination of the last chosen item; it is only read in onAnimationEnd, when navigateOnClose
	 * is true.
	 */
	private Intent pendingIntent;


	/**
	 * Plain rectangle passed to View.layout. setBounds always sets top to 0, so the content moves
	 * only horizontally.
	 */
	static class Bounds {
		int left;
		int top;
		int right;
		int bottom;

		void setBounds(int left, int right, int bottom) {
			this.left = left;
			this.top = 0;
			this.right = right;
			this.bottom = bottom;
		}
	}

	/**
	 * Must be built after the activity has set its content view, because each view is found with
	 * findViewById and used at once. populateMenu also reads the login data and student list from
	 * AppState, so a login must already be held.
	 */
	public SlideMenu(Activity activity) {
		this.activity = activity;
		contentLayout = (LinearLayout) activity.findViewById(R.id.app);
		menuLayoutContainer = (LinearLayout) activity.findViewById(R.id.menu);
		// Starts closed: the container stays hidden until toggle opens it.
		menuLayoutContainer.setVisibility(View.GONE);
		isOpened = false;
		navigateOnClose = false;
		// Inflated without a root view and then attached to the container by addView on the next
		// line.
		menuView = activity.getLayoutInflater()
				.inflate(R.layout.layout_menu,null);
		menuLayoutContainer.addView(menuView);
		// Runs after the menu view is attached, because populateMenu finds many of its views, such
		// as item backgrounds and titles, through the activity rather than through menuView.
		populateMenu();
	}
	
	
	/**
	 * Asks the server to end the session. The callbacks only log, clear the session cookie and
	 * possibly show a message; nothing here waits for them, and onClick goes on to close the menu
	 * right after the call.
	 */
	private void doLogoff(){
		
		// params and paramNames are parallel lists: the value at index 0 is sent under the name at
		// index 0, here tokenValidacao.
		ArrayList<String> params = new ArrayList<String>();
		ArrayList<String> paramNames = new ArrayList<String>();
		paramNames.add("tokenValidacao");
		
		params.add(AppState.getInstance().getLoginData().getTokenValidacao()); 
		
		// The endpoint is the school's base URL from AppState followed by the url_logoff string
		// resource.
		String targetURL = AppState.getInstance().getSophiaUrl()+activity.getString(R.string.url_logoff);
		Log.v(AppUtils.getAppName(), "Doing Logoff");
		
		VolleyConnection mVolleyConn = new VolleyConnection(activity);
		mVolleyConn.setListener(new VolleyConnection.ConnectionListener() {
			
			@Override
			public void onSuccess(String result) {
				
				Log.v(AppUtils.getAppName(), "Do LogOff = " + result);

				// The session cookie is cleared on both success and error, so local logoff goes ahead
				// whatever the server replies.
				AppState.getInstance().setSessionCookie("");

				// Server faults come back in a successful response with an "ExceptionDetail"
				// field; only then is a message shown, while this activity is not finishing, and
				// its OK button just closes it.
				if(result.contains("\"ExceptionDetail\":") && !activity.isFinishing()) {
					String msg = Parsers.parseErrorMessage(result ,
							activity);
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
					alertDialog.setMessage(msg);
					alertDialog.setNegativeButton(activity.getString(R.string.bt_ok),
							new DialogInterface.OnClickListener() {
								// Empty on purpose: a dialog button dismisses the dialog by
								// itself, so there is nothing else to do.
								public void onClick(DialogInterface dialog, int which) {

								}
							}).show();
				} 
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onError(int mStatusCode, VolleyError error) {
				// Same local cleanup as on success, so a network failure does not leave the
				// session cookie set.
				AppState.getInstance().setSessionCookie("");
				// If getMessage() returns null, the concatenation logs "null " instead of failing.
				Log.v(AppUtils.getAppName(), error.getMessage()+ " ");
				Log.v(AppUtils.getAppName(), "Do LogOff = Connection Error ");
				
			}
		});
		
		mVolleyConn.sendParamsWithOptionalToken(targetURL, params,paramNames, false);
		
	}
	
	
	/**
	 * Fills the header greeting, shows only the items backed by the current student's resources,
	 * applies colours and the logo through LayoutLoader, and highlights the item for this
	 * activity. It runs only from the constructor, so a change of student or resources shows only
	 * in a newly built SlideMenu.
	 */
	private void populateMenu(){
		
		TextView tv_aluno = (TextView)activity.findViewById(R.id.tv_aluno);
		
		String nome = AppState.getInstance().getLoginData().getNome();
		// Only the first word of the user's name is shown. Splitting an empty name still gives one
		// empty element, so n[0] always exists.
		String[] n = nome.split(" ");
		
		String nomeShort = n[0];
		
		// The threshold differs from the cut. A first word of 26 to 28 characters is kept whole,
		// while one of 30 characters becomes its first 25 plus "...", 28 characters in total.
		if (n[0].length() > 28){
			nomeShort = n[0].substring(0, 25) + "...";
		} else {
			nomeShort = n[0];	
		}
		
		// The student shown is the entry at index getStudentIndex() in the login data's student
		// list; the same index picks the resources used below.
		String nomeAluno = AppState.getInstance().getLoginData().getAlunos().get(AppState.getInstance().getStudentIndex()).getNome();
		String nomeAlunoShort = nomeAluno;
		
		// A student name longer than 25 characters keeps its first 22 plus "...", so a
		// 40-character name becomes 25 characters.
		if (nomeAluno.length() > 25){
			nomeAlunoShort = nomeAluno.substring(0, 22) + "...";
		} else {
			nomeAlunoShort = nomeAluno;
		}
		
		// The parts are joined as they are, so any space between the user's name and the student
		// label has to come from the menu_Aluno string itself.
		String greeting = activity.getString(R.string.menu_Hello) + " " + nomeShort;
		
		// A blank or spaces-only student name leaves only the greeting for the logged-in user.
		if (!AppState.getInstance().getLoginData().getAlunos().get(AppState.getInstance().getStudentIndex()).getNome().trim().equals("")) {
				greeting = greeting + activity.getString(R.string.menu_Aluno) + " " + nomeAlunoShort;				
		}
		
		tv_aluno.setText(greeting);
		
		LinearLayout avisosButton = (LinearLayout) menuView.findViewById(R.id.menu_avisos);
		LinearLayout boletimButton = (LinearLayout) menuView.findViewById(R.id.menu_boletim);
		LinearLayout calendarioButton = (LinearLayout) menuView.findViewById(R.id.menu_calendario);
		LinearLayout notasButton = (LinearLayout) menuView.findViewById(R.id.menu_notas);
		LinearLayout ocorrenciasButton = (LinearLayout) menuView.findViewById(R.id.menu_ocorrencias);
		LinearLayout eventosButton = (LinearLayout) menuView.findViewById(R.id.menu_eventos);
		LinearLayout fichaFinanceiraButton = (LinearLayout) menuView.findViewById(R.id.menu_fichafinanceira);
		LinearLayout arquivosButton = (LinearLayout) menuView.findViewById(R.id.menu_arquivos);
		
		LinearLayout sobreButton = (LinearLayout) menuView.findViewById(R.id.menu_sobre);
		LinearLayout logoffButton = (LinearLayout) menuView.findViewById(R.id.menu_logoff);
		LinearLayout fsfButton = (LinearLayout) menuView.findViewById(R.id.menu_fsf);
		LinearLayout escolherfilhoButton = (LinearLayout) menuView.findViewById(R.id.menu_escolher_filho);
		
		LinearLayout menu_chat_support = (LinearLayout) menuView.findViewById(R.id.menu_chat_support);

		// All items share this object as their listener; onClick tells them apart by view id.
		avisosButton.setOnClickListener(this);
		boletimButton.setOnClickListener(this);
		calendarioButton.setOnClickListener(this);
		notasButton.setOnClickListener(this);
		ocorrenciasButton.setOnClickListener(this);
		eventosButton.setOnClickListener(this);
		fichaFinanceiraButton.setOnClickListener(this);
		arquivosButton.setOnClickListener(this);
		
		sobreButton.setOnClickListener(this);
		logoffButton.setOnClickListener(this);
		fsfButton.setOnClickListener(this);
		escolherfilhoButton.setOnClickListener(this);
		menu_chat_support.setOnClickListener(this);

		//Verificando resources disponiveis
		
		AppState.getInstance().setBoletoEnabled(false);
		
		// Each resource-backed item starts hidden and is shown only on an exact, case-sensitive
		// match in the loop below. Sobre, logoff and the FSF item are not hidden here; ll_fsf is
		// decided at the end.
		avisosButton.setVisibility(View.GONE);
		boletimButton.setVisibility(View.GONE);
		calendarioButton.setVisibility(View.GONE);
		notasButton.setVisibility(View.GONE);
		ocorrenciasButton.setVisibility(View.GONE);
		eventosButton.setVisibility(View.GONE);
		fichaFinanceiraButton.setVisibility(View.GONE);
		arquivosButton.setVisibility(View.GONE);
		menu_chat_support.setVisibility(View.GONE);
		
		boolean hasFSF = false;
		
		// Each resource string is checked against every known name with separate ifs, not else-if.
		// A repeated entry just sets the same visibility again, and an unknown name changes
		// nothing.
		for(String s : AppState.getInstance().getLoginData().getAlunos().get(AppState.getInstance().getStudentIndex()).getRecursos()) {
						
			if(s.equals("avisos")) {
				avisosButton.setVisibility(View.VISIBLE);
			} 

			if(s.equals("boletim")) {
				boletimButton.setVisibility(View.VISIBLE);
			} 

			if(s.equals("calendario")) {
				calendarioButton.setVisibility(View.VISIBLE);
			}

			if(s.equals("notasrecentes")) {
				notasButton.setVisibility(View.VISIBLE);
			}

			if(s.equals("ocorrencias")) {
				ocorrenciasButton.setVisibility(View.VISIBLE);
			}

			if(s.equals("proximoseventos")) {
				eventosButton.setVisibility(View.VISIBLE);
			}

			if(s.equals("fichafinanceira")) {
				fichaFinanceiraButton.setVisibility(View.VISIBLE);
			}

			// "boleto" has no menu item of its own; it only sets the boleto flag (read as isBoletoEnabled), which
			// was cleared just above.
			if(s.equals("boleto")) {
				AppState.getInstance().setBoletoEnabled(true);
			}

			if(s.equals("arquivos")) {
				arquivosButton.setVisibility(View.VISIBLE);
			}
			if(s.equals("faleconosco")) {
				menu_chat_support.setVisibility(View.VISIBLE);
			}

		   // FSF counts only once the FSF login has succeeded, and the item is shown further down
		   // only if FSF is also enabled.
		   if(s.equals("filhosemfila")) {
			  if(AppState.getInstance().isFsfLoggedIn()){
                  Log.v(AppUtils.getAppName() , " Has FSF ");
                  hasFSF = true;
              }
		    }
				
		}

		// The choose-child item appears only when there are two or more students.
		if (AppState.getInstance().getStudentCount() > 1) {
			escolherfilhoButton.setVisibility(View.VISIBLE);
		} else {
			escolherfilhoButton.setVisibility(View.GONE);
		}
		
		//Definindo as imagens -----------------------------------------------------------------------------------------
		
		ImageView imgLogo = (ImageView) activity.findViewById(R.id.imageView2);
		// The logo is loaded by LayoutLoader from the file name logo_menu.png.
		LayoutLoader.setViewImage(activity, imgLogo,"logo_menu.png");		
		
		LinearLayout bkgMenu = (LinearLayout) activity.findViewById(R.id.bkg_menu);
		// Colours are looked up by key through LayoutLoader; the same background key is applied to
		// the menu panel and to its scroll view, so both match.
		bkgMenu.setBackgroundColor(LayoutLoader.getColor(activity,"CorFundoMenu"));		
		tv_aluno.setTextColor(LayoutLoader.getColor(activity,"CorTextoMenuNomeAluno"));
		ScrollView bk = (ScrollView) activity.findViewById(R.id.scrollView1);
		bk.setBackgroundColor(LayoutLoader.getColor(activity,"CorFundoMenu"));
		
		LinearLayout bkgMenuAvisos = (LinearLayout) activity.findViewById(R.id.bkg_menu_avisos);
		bkgMenuAvisos.setBackgroundColor(LayoutLoader.getColor(activity,"CorAvisos"));
		
		TextView t_menu_avisos = (TextView) activity.findViewById(R.id.titulo_avisos);
		t_menu_avisos.setTextColor(LayoutLoader.getColor(activity,"CorTextoMenu"));
		
		LinearLayout bkg_boletim = (LinearLayout) activity.findViewById(R.id.bkg_boletim);
		bkg_boletim.setBackgroundColor(LayoutLoader.getColor(activity,"CorBoletim"));		
		TextView t_boletim = (TextView) activity.findViewById(R.id.titulo_boletim);
		t_boletim.setTextColor(LayoutLoader.getColor(activity,"CorTextoMenu"));
		
		LinearLayout bkg_calendario = (LinearLayout) activity.findViewById(R.id.bkg_calendario);
		bkg_calendario.setBackgroundColor(LayoutLoader.getColor(activity,"CorCalendario"));		
		TextView t_calendario = (TextView) activity.findViewById(R.id.titulo_calendario);
		t_calendario.setTextColor(LayoutLoader.getColor(activity,"CorTextoMenu"));
		
		LinearLayout bkg_notas = (LinearLayout) activity.findViewById(R.id.bkg_notas);
		bkg_notas.setBackgroundColor(LayoutLoader.getColor(activity,"CorNotas"));
		TextView t_notas = (TextView) activity.findViewById(R.id.titulo_notas);
		t_notas.setTextColor(LayoutLoader.getColor(activity,"CorTextoMenu"));
		
		LinearLayout bkg_ocorrencias = (LinearLayout) activity.findViewById(R.id.bkg_ocorrencias);
		bkg_ocorrencias.setBackgroundColor(LayoutLoader.getColor(activity,"CorOcorrencias"));
		TextView t_ocorrencias = (TextView) activity.findViewById(R.id.titulo_ocorrencias);
		t_ocorrencias.setTextColor(LayoutLoader.getColor(activity,"CorTextoMenu"));
		
		LinearLayout bkg_eventos = (LinearLayout) activity.findViewById(R.id.bkg_eventos);
		bkg_eventos.setBackgroundColor(LayoutLoader.getColor(activity,"CorEventos"));
		TextView t_eventos = (TextView) activity.findViewById(R.id.titulo_eventos);
		t_eventos.setTextColor(LayoutLoader.getColor(activity,"CorTextoMenu"));
		
		LinearLayout bkg_ficha_financeira = (LinearLayout) activity.findViewById(R.id.bkg_ficha_financeira);
		bkg_ficha_financeira.setBackgroundColor(LayoutLoader.getColor(activity,"CorFichaFinanceira"));		
		TextView t_ficha_financeira = (TextView) activity.findViewById(R.id.titulo_fichafinanceira);
		t_ficha_financeira.setTextColor(LayoutLoader.getColor(activity,"CorTextoMenu"));
		
		LinearLayout bkg_arquivos = (LinearLayout) activity.findViewById(R.id.bkg_arquivos);
		bkg_arquivos.setBackgroundColor(LayoutLoader.getColor(activity,"CorArquivos"));
		TextView t_arquivos = (TextView) activity.findViewById(R.id.titulo_arquivos);
		t_arquivos.setTextColor(LayoutLoader.getColor(activity,"CorTextoMenu"));
		LinearLayout bkg_chat_support = (LinearLayout) activity.findViewById(R.id.bkg_menu_chat_support);
		bkg_chat_support.setBackgroundColor(LayoutLoader.getColor(activity,"chatsupportColor"));
		TextView t_chat_support = (TextView) activity.findViewById(R.id.title_chat_support);
		t_chat_support.setTextColor(LayoutLoader.getColor(activity,"CorTextoMenu"));
		LinearLayout bkg_sobre = (LinearLayout) activity.findViewById(R.id.bkg_sobre);
		bkg_sobre.setBackgroundColor(LayoutLoader.getColor(activity,"CorSobre"));
		TextView t_sobre = (TextView) activity.findViewById(R.id.titulo_sobre);
		t_sobre.setTextColor(LayoutLoader.getColor(activity,"CorTextoMenu"));
		
		LinearLayout bkg_escolhersobre = (LinearLayout) activity.findViewById(R.id.bkg_escolher_aluno);
		bkg_escolhersobre.setBackgroundColor(LayoutLoader.getColor(activity,"CorEscolherAluno"));
		TextView t_escolhersobre = (TextView) activity.findViewById(R.id.tituloescolherfilho);
		t_escolhersobre.setTextColor(LayoutLoader.getColor(activity,"CorTextoMenu"));
		
		LinearLayout bkg_logoff = (LinearLayout) activity.findViewById(R.id.bkg_logoff);
		bkg_logoff.setBackgroundColor(LayoutLoader.getColor(activity,"CorLogoff"));
		TextView t_logoff = (TextView) activity.findViewById(R.id.titulo_logoff);
		t_logoff.setTextColor(LayoutLoader.getColor(activity,"CorTextoMenu"));
		
		LinearLayout bkg_fsf = (LinearLayout) activity.findViewById(R.id.bkg_fsf);
		bkg_fsf.setBackgroundColor(LayoutLoader.getColor(activity,"CorFSF"));
		// Unlike the other titles, titulo_fsf is checked for null, so a layout without it just
		// keeps its default text colour.
		TextView t_fsf = (TextView) activity.findViewById(R.id.titulo_fsf);

		
		if( t_fsf != null )
			 t_fsf.setTextColor(LayoutLoader.getColor(activity,"CorTextoMenu"));
			
		// At most one branch runs. The item for the hosting activity gets a fully opaque title and
		// its "_transp_on" background, and an activity that matches none of these types gets no
		// highlight.
		if (activity instanceof Avisos){ // Highlight no texto
			avisosButton.findViewById(R.id.titulo_avisos).setAlpha(1F);
			
		    avisosButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.menu_avisos_transp_on));
			
		} else if (activity instanceof Boletim){
			
			boletimButton.findViewById(R.id.titulo_boletim).setAlpha(1F);
			
			boletimButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.menu_boletim_transp_on));
			
		} else if (activity instanceof Calendario){
			
			calendarioButton.findViewById(R.id.titulo_calendario).setAlpha(1F);
			
			calendarioButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.menu_calendario_transp_on));
			
		} else if (activity instanceof Notas){
			
			notasButton.findViewById(R.id.titulo_notas).setAlpha(1F);
			
			notasButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.menu_notas_transp_on));
			
		} else if (activity instanceof Ocorrencias){
			
			ocorrenciasButton.findViewById(R.id.titulo_ocorrencias).setAlpha(1F);
			
			ocorrenciasButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.menu_ocorrencias_transp_on));
			
		} else if (activity instanceof Eventos){
			
			eventosButton.findViewById(R.id.titulo_eventos).setAlpha(1F);
			
			eventosButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.menu_eventos_transp_on));
			
		} else if (activity instanceof FichaFinanceira){
			
			fichaFinanceiraButton.findViewById(R.id.titulo_fichafinanceira).setAlpha(1F);
			
			fichaFinanceiraButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.menu_fichafinanceira_transp_on));
			
		} else if (activity instanceof Arquivos){
			
			arquivosButton.findViewById(R.id.titulo_arquivos).setAlpha(1F);
			
			arquivosButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.menu_arquivo_transp_on));

		}   else if (activity instanceof GetChatsController){

			menu_chat_support.findViewById(R.id.title_chat_support).setAlpha(1F);

			menu_chat_support.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.menu_chat_support_transp_on));

		}else if (activity instanceof Sobre) {
			
			sobreButton.findViewById(R.id.titulo_sobre).setAlpha(1F);
			
			sobreButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.menu_sobre_transp_on));
			
		}
		
		//Restaurando item do FSF
		
		LinearLayout ll_fsf = (LinearLayout) activity.findViewById(R.id.ll_fsf);
		
		// Both conditions are needed. hasFSF needs the "filhosemfila" resource and a successful
		// FSF login, and the FSF-enabled flag is checked separately here.
		if(AppState.getInstance().isFsfEnabled() && hasFSF)
		{
			Log.v(AppUtils.getAppName() , " Has FSF ");
			ll_fsf.setVisibility(View.VISIBLE);
		}
		else
		{
			Log.v(AppUtils.getAppName() , "Dont  Has FSF " + AppState.getInstance().isFsfEnabled() + " - " + hasFSF);
			ll_fsf.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Lays the content out at its final position and then drops the animation. fillAfter kept the
	 * shifted picture on screen until now, so the real layout and the animated picture switch over
	 * in one step and nothing jumps.
	 */
	private void resetContentPosition() {
		contentLayout.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
		contentLayout.clearAnimation();
	}

	public boolean isOpen() {
		return isOpened;
	}

	/**
	 * Disables bt_menu until onAnimationEnd, so a second tap cannot start an overlapping slide.
	 * The offset is 76% of the content width: for 1000-pixel content, max is 760, opening moves it
	 * to left 760 and right 1760, and closing moves it back by 760 to left 0 and right 1000.
	 */
	public void toggle() {
		activity.findViewById(R.id.bt_menu).setEnabled(false);
		TranslateAnimation animation;
		int w = contentLayout.getMeasuredWidth();
		int h = contentLayout.getMeasuredHeight();
		// The cast truncates: a width of 1081 gives 0.76 × 1081 = 821.56, so max is 821.
		double maxVal = (double)contentLayout.getMeasuredWidth() * 0.76;
		int max = (int)maxVal;

		if (!isOpened) {
			// Animation offsets are relative to where the view is laid out. The container is made
			// visible before the slide so the menu is revealed as the content moves away.
			animation = new TranslateAnimation(0,max,0,0);
			menuLayoutContainer.setVisibility(View.VISIBLE);
			bounds.setBounds(max, max + w, h);
		} else {
			// While the menu is open, the content is already laid out at left = max, so sliding by
			// -max brings it back to x = 0.
			animation = new TranslateAnimation(0,-max,0,0);
			bounds.setBounds(0, w, h);
		}
		// The slide takes 200 milliseconds, and onAnimationEnd runs when it finishes.
		animation.setDuration(200);
		animation.setAnimationListener(this);
		animation.setFillAfter(true);
		contentLayout.startAnimation(animation);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.findViewById(R.id.bt_menu).setEnabled(true);
		if (isOpened)
			menuLayoutContainer.setVisibility(View.GONE);
		isOpened = !isOpened;
		resetContentPosition();
		
		// Navigation waits until the closing slide has finished. The current activity is finished
		// so that the target replaces it, with a fade between the two.
		if (navigateOnClose){
			activity.startActivity(pendingIntent);
			activity.finish();
			activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onClick(View v) {
		
		// Most items only choose a destination and break to the shared close-and-navigate step at
		// the end; the FSF item returns early instead.
		switch(v.getId()){
		
		case R.id.menu_avisos:{			pendingIntent = new Intent(activity, Avisos.class); 			break;}
		case R.id.menu_boletim:{		pendingIntent = new Intent(activity, Boletim.class); 			break;}
		case R.id.menu_calendario:{		pendingIntent = new Intent(activity, Calendario.class); 		break;}
		case R.id.menu_notas:{			pendingIntent = new Intent(activity, Notas.class); 				break;}
		case R.id.menu_ocorrencias:{	pendingIntent = new Intent(activity, Ocorrencias.class); 		break;}
		case R.id.menu_eventos:{		pendingIntent = new Intent(activity, Eventos.class); 			break;}
		case R.id.menu_fichafinanceira:{pendingIntent = new Intent(activity, FichaFinanceira.class); 	break;}
		case R.id.menu_arquivos:{		pendingIntent = new Intent(activity, Arquivos.class); 			break;}
		case R.id.menu_chat_support:{		pendingIntent = new Intent(activity, GetChatsController.class); 	break;}
		
		case R.id.menu_sobre:{
			pendingIntent = new Intent(activity, Sobre.class); 
			break;
		}
		
		// The FSF item leaves this activity and the menu as they are, because both of its paths
		// return before navigateOnClose and toggle are reached.
		case R.id.menu_fsf: {
			
			// The school code comes from the same preferences file that the logoff branch edits;
			// if none is stored, the empty default goes into the URI path and into the codEscola
			// value.
			SharedPreferences settings = activity.getSharedPreferences("tokenSophiaPrefs" , Context.MODE_PRIVATE);
			String schoolCode =  settings.getString("codigoEscola","");

			try
			{
				String token = AppState.getInstance().getLoginData().getTokenValidacao();

				// The URI is built from the app's scheme resource, a fixed "1" host, and the
				// school code and token as path segments. startActivity throws when no installed
				// app handles the URI, which sends control to the catch.
				Uri uri = Uri.parse(activity.getString(R.string.urlScheme) + "://" + "1" +"/" + schoolCode + "/" + token);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(intent);
				return;
			}
			catch (Exception ex)
			{
				Log.v(AppUtils.getAppName(), " Error openning " + ex.toString());

				// Opening the FSF app failed, so point to its download page instead
				Uri uri = Uri.parse(activity.getString(R.string.url_FSFMiddlewareDownload) + "?codEscola=" + schoolCode);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(intent);
				return;
			}
		}
		
		// Choosing another student goes back to Login without touching the stored token.
		case R.id.menu_escolher_filho:
		{
			pendingIntent = new Intent(activity, Login.class);
			break;
		}
		
		case R.id.menu_logoff:
		{
			// The logged-out flag is set on logoff, and the token is then cleared in
			// memory, in the login file and in preferences.
			AppState.getInstance().setLoggedOut(true);
			AppState.getInstance().setToken("");
			
			// Overwrites the login file with an empty string, so the saved login data does not
			// survive the logoff.
			new FileUtils().writeFile("", AppUtils.getLoginFile(), activity);
			
			SharedPreferences settings = activity.getSharedPreferences("tokenSophiaPrefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor mEditor = settings.edit();
			mEditor.putString( "token",""); 
			// apply() writes the preference change in the background; the cleared token is already
			// visible to later reads in this process.
			mEditor.apply();
			    
			// Login is set as the destination before doLogoff sends its request, so the request
			// goes out while the menu is still closing.
			pendingIntent = new Intent(activity, Login.class);
			doLogoff();
			break;
		}
		
		}
		// Reached by every branch that breaks, so each such click closes the open menu and
		// navigates once the slide ends.
		navigateOnClose = true;
		toggle();
	}
	
}
