/*
 * Robolectric tests for mensaje1Activity, which counts exits in saliraplicacion1.txt and, at
 * counts of 20 or 40 and only when a random draw allows it, asks the user to share the app. The
 * two contador methods write and read that file directly; sorteo moves the shadowed clock until a
 * Random seeded with the current time gives the wanted first draw, so it must be called just
 * before the activity is set up. mensajeActivityTest reuses the file helpers through an instance
 * of this class.
 */
package app.android.futboltele;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.TimeUnit;

// The app's package is instrumented so that its System.currentTimeMillis(), the seed of the draw, reads the
// clock the test moves.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.android.futboltele")
public class mensaje1ActivityTest {

    Context app = RuntimeEnvironment.getApplication();

    /**
     * Replaces the whole file with the text's bytes, with no newline added.
     */
    void contador(String fichero, String texto) throws Exception {
        try (FileOutputStream out = app.openFileOutput(fichero, Context.MODE_PRIVATE)) {
            out.write(texto.getBytes());
        }
    }

    /**
     * Reads the file back whole, so an expected "21" also shows the activity writes bare digits
     * with no newline.
     */
    String contador(String fichero) throws Exception {
        return new String(Files.readAllBytes(app.getFileStreamPath(fichero).toPath()));
    }

    /** Moves the clock to a time whose first draw asks to share (<= 0.5) or not. */
    static void sorteo(boolean compartir) {
        // Each millisecond gives a new seed and a new first draw, about half of them on each side,
        // so the loop ends after a few steps.
        while ((new Random(ShadowSystem.currentTimeMillis()).nextDouble() <= 0.5) != compartir) {
            ShadowSystemClock.advanceBy(1, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void cada20SalidasPideCompartir() throws Exception {
        // A count of 20 together with a draw of at most 0.5 must bring up the share dialog.
        contador("saliraplicacion1.txt", "20");
        sorteo(true);
        mensaje1Activity activity = Robolectric.setupActivity(mensaje1Activity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.msgcompatir), shadowOf(dialog).getMessage());
        // The count is already incremented while the dialog is still showing.
        assertEquals("21", contador("saliraplicacion1.txt"));

        FulbolteleActivityTest.pulsar(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(R.string.titulocompartir), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent enviar = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, enviar.getAction());
        assertEquals("text/plain", enviar.getType());
        // The shared text is the compartir string, a space, and the market web link ending in the
        // package name.
        assertEquals(app.getString(R.string.compartir) + " http://market.android.com/details?id=app.android.futboltele",
                enviar.getStringExtra(Intent.EXTRA_TEXT));
        // Accepting resets the stored count to 0 and ends the activity.
        assertEquals("0", contador("saliraplicacion1.txt"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noCierraYOtrasVecesNoPregunta() throws Exception {
        contador("saliraplicacion1.txt", "40");
        sorteo(true);
        mensaje1Activity activity = Robolectric.setupActivity(mensaje1Activity.class);
        FulbolteleActivityTest.pulsar(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertEquals("41", contador("saliraplicacion1.txt"));

        // Clearing the remembered dialog makes the null check below refer to the next launch only.
        ShadowAlertDialog.reset();
        contador("saliraplicacion1.txt", "20");
        // At 20 with a losing draw no dialog appears, yet the exit is still counted.
        sorteo(false);
        assertTrue(Robolectric.setupActivity(mensaje1Activity.class).isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("21", contador("saliraplicacion1.txt"));
    }

    @Test
    public void otrasCuentasCierranAlMomento() throws Exception {
        // Even with a winning draw, counts 0 and 19 close at once and only increment the file.
        for (String cuenta : new String[] {"0", "19"}) {
            contador("saliraplicacion1.txt", cuenta);
            sorteo(true);
            assertTrue(Robolectric.setupActivity(mensaje1Activity.class).isFinishing());
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(String.valueOf(Integer.parseInt(cuenta) + 1), contador("saliraplicacion1.txt"));
        }
    }

    @Test
    public void ficheroIlegibleDejaLaCuenta() throws Exception {
        contador("saliraplicacion1.txt", "veinte");
        // The unreadable text makes the read fail, so the static value set here is the one
        // incremented to 8 and written over the bad text.
        mensaje1Activity.saliraplicacion = 7;
        assertTrue(Robolectric.setupActivity(mensaje1Activity.class).isFinishing());
        assertEquals("8", contador("saliraplicacion1.txt"));
    }
}
