/*
 * Robolectric tests for mensajeActivity: the rating dialog at a count of 10, the store link opened
 * on "Yes", the web link used when nothing handles the store link, and closing on "No" or on
 * counts that are not due. Counter files are written and read through an instance of
 * mensaje1ActivityTest, and dialog buttons are pressed with FulbolteleActivityTest.pulsar.
 */
package app.android.futboltele;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class mensajeActivityTest {

    /**
     * Used only for its file helpers and its application context.
     */
    mensaje1ActivityTest ficheros = new mensaje1ActivityTest();

    /**
     * Seeds a count of 10, checks the dialog and the stored 11, presses "Yes", checks the activity
     * finishes with the count reset to "0", and returns the data URI of the VIEW intent it started
     * so each test can check which link was used.
     */
    String valorarYPulsarSi() throws Exception {
        ficheros.contador("saliraplicacion.txt", "10");
        mensajeActivity activity = Robolectric.setupActivity(mensajeActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.msgvalorar), shadowOf(dialog).getMessage());
        assertEquals("11", ficheros.contador("saliraplicacion.txt"));

        FulbolteleActivityTest.pulsar(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals("0", ficheros.contador("saliraplicacion.txt"));
        Intent ficha = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ficha.getAction());
        return ficha.getDataString();
    }

    @Test
    public void cada10SalidasPideValorarEnLaTienda() throws Exception {
        // With no handler set up for market links, the started intent keeps the store URI.
        assertEquals("market://details?id=app.android.futboltele", valorarYPulsarSi());
    }

    @Test
    public void sinAppParaMarketAbreLaWeb() throws Exception {
        // A browser handling only http VIEW intents, together with checkActivities(true), leaves
        // the market: intent with no handler, so its start throws ActivityNotFoundException and
        // the activity falls back to the web link.
        ComponentName navegador = new ComponentName("example.navegador", "example.navegador.Navegador");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        ShadowPackageManager paquetes = shadowOf(ficheros.app.getPackageManager());
        paquetes.addActivityIfNotPresent(navegador);
        paquetes.addIntentFilterForActivity(navegador, web);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals("http://market.android.com/details?id=app.android.futboltele", valorarYPulsarSi());
    }

    @Test
    public void noYOtrasCuentasCierran() throws Exception {
        // A count of 20 is also due; "No" must close without starting any store intent.
        ficheros.contador("saliraplicacion.txt", "20");
        mensajeActivity activity = Robolectric.setupActivity(mensajeActivity.class);
        FulbolteleActivityTest.pulsar(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ShadowAlertDialog.reset();
        // Counts 0 and 9 are not due, so no dialog appears and the activity closes at once.
        for (String cuenta : new String[] {"0", "9"}) {
            ficheros.contador("saliraplicacion.txt", cuenta);
            assertTrue(Robolectric.setupActivity(mensajeActivity.class).isFinishing());
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }
}
