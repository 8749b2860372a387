/*
 * Opens the About screen from the side menu after a login to 6002, then checks that tapping its
 * image starts a view of the address held in R.string.link_fsf.
 */
package com.solranor.sophiaPadrao;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.net.Uri;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppProcess;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class SobreTest {

    @Rule
    public AppProcess app = new AppProcess();

    @Test
    public void aboutOpensFromTheSideMenuAndItsImageOpensTheFsfSite() throws Exception {
        Activity screen = Host.menu(Host.login("6002", "joao", "horizonte1"), R.id.menu_sobre);
        assertEquals(Sobre.class, screen.getClass());
        // The delta is zero, so the title must be fully opaque by the time the screen is returned.
        assertEquals(1f, screen.findViewById(R.id.titulo_sobre).getAlpha(), 0f);
        screen.findViewById(R.id.iv_fsf).performClick();
        // The started intent's data is compared with the parsed string resource, so changing the
        // link needs no change to this test.
        assertEquals(Uri.parse(screen.getString(R.string.link_fsf)), Host.nextStarted(screen).getData());
    }
}
