/*
 * Robolectric tests of the student choice screen against the AppProcess fake server. One filters
 * the list by search text and opens the remaining student's first screen. The other logs off,
 * which returns to Login, empties the stored token and leaves the server refusing that token.
 */
package com.solranor.sophiaPadrao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solranor.sophiaPadrao.View.Login;
import com.solranor.sophiaPadrao.View.LoginTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppProcess;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class AlunosTest {

    @Rule
    public AppProcess app = new AppProcess();

    @Test
    public void aFamilyWithSeveralStudentsPicksOneAndReachesItsFirstScreen() throws Exception {
        Activity alunos = Host.login("6001", "maria", "aurora123");
        assertEquals(Alunos.class, alunos.getClass());
        ListView students = alunos.findViewById(R.id.lv_filhos);
        assertEquals(3, students.getCount());
        Host.type(alunos, R.id.et_pesquisa, "ti");
        // Filtering runs asynchronously, so the test waits until a single row is left.
        assertTrue(Host.waitFor(() -> students.getChildCount() == 1));
        assertEquals("Tiago Souza", ((TextView) students.getChildAt(0)).getText().toString());
        // Clicks the first visible row, which is position 0 of the filtered list.
        students.performItemClick(students.getChildAt(0), 0, 0);
        // Tiago's first screen is his report card: he has no notices
        assertEquals(Boletim.class, Host.follow(alunos).getClass());
    }

    @Test
    public void logoffEndsTheSessionAndReturnsToLogin() throws Exception {
        Activity alunos = Host.login("6001", "maria", "aurora123");
        // The stored token is kept so that after logoff it can be checked as cleared locally and
        // refused by the server.
        String token = alunos.getSharedPreferences("tokenSophiaPrefs", Context.MODE_PRIVATE).getString("token", "");
        alunos.findViewById(R.id.bt_logoff).performClick();
        Activity login = Host.follow(alunos);
        assertEquals(Login.class, login.getClass());
        assertEquals(View.VISIBLE, login.findViewById(R.id.et_senha).getVisibility());
        assertEquals("", login.getSharedPreferences("tokenSophiaPrefs", Context.MODE_PRIVATE).getString("token", ""));
        // the server no longer takes the session's token
        assertEquals(500, LoginTest.serverLoginStatus(token));
    }
}
