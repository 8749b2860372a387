package com.solranor.sophiaPadrao.View;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.solranor.sophiaPadrao.Avisos;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppProcess;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public AppProcess app = new AppProcess();

    @Test
    public void aFamilyWithOneStudentReachesItsFirstScreen() throws Exception {
        Activity home = Host.login("6002", "joao", "horizonte1");
        assertEquals(Avisos.class, home.getClass());
    }
}
