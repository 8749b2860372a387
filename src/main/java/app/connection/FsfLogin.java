package app.connection;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.solranor.sophiaPadrao.R;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;

/**
 * The last step is to login on FSF,
 * this call prepare the Url to send to the server and the contain all parameters (keys/values)
 * <p>
 * tipo = TipoServico (int): Service to be performed (18 – Login).
 * tipoDevice: Tipo do device.
 * CPFResp: CPF do Responsável.
 * Token = Md5 (String): Chave única definida através da concatenação da String data, tipo de usuário e codigo interno.
 * data: Data usada no token.
 */

public class FsfLogin {
    public interface FsfLoginListener {
        public abstract void onError();

        public abstract void onResult(boolean isLogged);
    }

    private Context context;
    private FsfLoginListener listener;
    private ArrayList values, keys;
    private String url;


    public FsfLogin(Context context) {
        this.context = context;
    }


    /**
     * studentIndex must be a valid index into the login data's student list. Only user types "1"
     * to "4" enable FSF, and FSF is disabled whenever the layout reports getHasFSF of 0.
     */
    public static void checkFsfEligibility(int studentIndex) {
        if (AppState.getInstance().getLayoutInfo().getInfo().getUrl().getHasFSF() == 0) {
            Log.v(AppUtils.getAppName(), " SchoolLayout getHasFSF = false");
            AppState.getInstance().setFsfEnabled(false);
        } else {
            if (AppState.getInstance().getLoginData() == null || AppState.getInstance().getLoginData().getAlunos().get(studentIndex).getTipoUsuario() == null) {
                Log.v(AppUtils.getAppName(), " Dowes not have DadosLogin or Tipo Usuario");
                AppState.getInstance().setFsfEnabled(false);
            } else if (AppState.getInstance().getLoginData().getAlunos().get(studentIndex).getTipoUsuario().equals("1") || AppState.getInstance().getLoginData().getAlunos().get(studentIndex).getTipoUsuario().equals("2") || AppState.getInstance().getLoginData().getAlunos().get(studentIndex).getTipoUsuario().equals("3") || AppState.getInstance().getLoginData().getAlunos().get(studentIndex).getTipoUsuario().equals("4")) {
                Log.v(AppUtils.getAppName(), " It will Check FSF");
                AppState.getInstance().setFsfEnabled(true);
            } else {
                Log.v(AppUtils.getAppName(), " The user is not an FSF User Type");
                AppState.getInstance().setFsfEnabled(false);
            }
        }

    }

    private void buildParams() {
        // keys and values are parallel lists, so the pair at each index must be added in the same
        // order.
        values = new ArrayList();
        keys = new ArrayList();
        keys.add("tipo");
        keys.add("tipoDevice");
        keys.add("CPFResp");
        keys.add("token");
        keys.add("data");
        values.add("18");
        values.add("0");
        values.add("" + AppState.getInstance().getLoginData().getCPF());
        Date date = new Date();
        // Date.getDay is the weekday (0–6), getMonth is 0-based and getYear counts from 1900, so
        // weekday 3, month index 2 and year 124 give "3-2-124".
        String formattedDate = date.getDay() + "-" + date.getMonth() + "-" + date.getYear();

        // parseInt drops leading zeros, so "007" adds "7". A non-numeric code throws
        // NumberFormatException.
        String token = md5Hex(formattedDate + AppState.getInstance().getLoginData().getAlunos().get(AppState.getInstance().getStudentIndex()).getTipoUsuario() +
                Integer.parseInt(AppState.getInstance().getLoginData().getAlunos().get(AppState.getInstance().getStudentIndex()).getCodigoInterno()));

        values.add(token);
        values.add(formattedDate);

    }

    private void buildUrl() {
        //Check if the server sent the address for FSF if not it will send the url predetermined
        if (AppState.getInstance().getLayoutInfo().getInfo().getUrl().getAddressFSF().equals("")) {
            url = context.getString(R.string.URLFSF);
        } else {
            // The FSF address is joined to the API path with no separator, so it needs to end in
            // "/".
            url = AppState.getInstance().getLayoutInfo().getInfo().getUrl().getAddressFSF() + AppUtils.getUserApiPath();
        }
        Log.v(AppState.getAppName(), "URL FSF = " + url);

    }

    public String md5Hex(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes());
            StringBuffer hexString = new StringBuffer();

            for (int i = 0; i < hash.length; i++) {
                // OR-ing 0x100 forces three hex digits and the substring keeps the last two, so
                // 0x0a becomes "0a". The whole digest is 32 characters.
                hexString.append(Integer.toHexString((hash[i] & 0xff) | 0x100).substring(1, 3));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            // With no MD5 provider the token is null.
            return null;
        }
    }

    /**
     * setListener must be called first, because every outcome is reported through the listener.
     */
    public void sendLogin() {
        Log.v(AppState.getAppName(), "Passo 10 - Start to Log FSF");
        buildUrl();
        //Method to control the keys /ref FSF API
        buildParams();
        //Preparing the query to be send
        url = url + "?";
        // The loop runs over values.size, so keys must hold at least as many entries. Only the
        // first pair is written without a leading "&".
        for (int i = 0; i < values.size(); i++) {
            if (i == 0) {
                url = url + keys.get(i) + "=" + URLEncoder.encode((String) values.get(i));
            } else {
                url = url + "&" + keys.get(i) + "=" + URLEncoder.encode((String) values.get(i));
            }
        }
        Log.v(AppState.getAppName(), "Passo 11");
        VolleyConnection connection = new VolleyConnection(context);
        //Listens to the server response
        connection.setListener(new VolleyConnection.ConnectionListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(int statusCode, VolleyError err) {
                //Will send a message to inform that the user could not be logged
                listener.onError();
                Log.v(AppUtils.getAppName(), err.getMessage() + " ");

            }

            @Override
            public void onSuccess(String result) {
                Log.v(AppState.getAppName(), "Passo 12 " + result);
                //XmlParser.parseLogin is responsible to parse the server response
                com.solranor.sophia.parser.XmlParser parser = new com.solranor.sophia.parser.XmlParser();
                try {
                    parser.parseLogin(result);
                    //checking if the Login were successfully
                    if (AppState.getInstance().getFsfReturnId().equals("1")) {
                        Log.v(AppUtils.getAppName(), " Logged FSF ");
                        //a flag that says that wa log in FSF
                        listener.onResult(true);
                        AppState.getInstance().setFsfLoggedIn(true);
                    } else {
                        Log.v(AppUtils.getAppName(), " Not Logged FSF ");
                        //a flag that says that the user was not logged in FSF
                        listener.onResult(false);
                        AppState.getInstance().setFsfLoggedIn(false);
                    }
                } catch (Exception e) {
                    listener.onError();
                }
            }
        });
        connection.sendParamsWithOptionalToken(url, values, keys, false);
    }

    public void setListener(FsfLoginListener listener) {
        this.listener = listener;
    }
}
