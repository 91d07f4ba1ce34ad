/*
 * Robolectric tests for FulbolteleActivity: loading the page and its WebView settings, the retry
 * dialog when offline, the dialog after a load error, the one-time home-screen shortcut broadcast
 * and the two message screens started on exit. red sets the shadowed connectivity state before the
 * activity reads it, so it must run before the activity is set up. pulsar clicks a dialog button
 * and then drains the main looper so work the click posts has run before the assertions; the other
 * test classes reuse it.
 */
package app.android.futboltele;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FulbolteleActivityTest {

    /**
     * Page the activity is expected to load when a network is present.
     */
    static final String WEB = "http://m.partidos.example/";

    Context app = RuntimeEnvironment.getApplication();
    /**
     * Taken from the same application context the activity uses, so state set on its shadow is
     * what the activity sees.
     */
    ConnectivityManager conectividad = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    /**
     * Registers a NetworkInfo for network type tipo with the given state, marked available, with
     * no detailed state and subtype 0.
     */
    void red(int tipo, NetworkInfo.State estado) {
        shadowOf(conectividad).setNetworkInfo(tipo, ShadowNetworkInfo.newInstance(null, tipo, 0, true, estado));
    }

    /**
     * Clicks the button of the given DialogInterface constant, then runs everything queued on the
     * main looper.
     */
    static void pulsar(AlertDialog dialog, int boton) {
        dialog.getButton(boton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void conRedCargaLaWebAjustadaAlAncho() {
        // The launch intent resolving to FulbolteleActivity confirms it is the manifest's launcher
        // activity.
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(FulbolteleActivity.class.getName(), lanzador.getComponent().getClassName());
        FulbolteleActivity activity = Robolectric.buildActivity(FulbolteleActivity.class, lanzador).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        View barra = activity.findViewById(R.id.progress_bar);

        assertEquals(WEB, shadowOf(web).getLastLoadedUrl());
        WebSettings ajustes = web.getSettings();
        assertTrue(ajustes.getJavaScriptEnabled());
        assertTrue(ajustes.getJavaScriptCanOpenWindowsAutomatically());
        assertTrue(ajustes.supportZoom());
        assertTrue(ajustes.getUseWideViewPort());
        assertFalse(ajustes.getDisplayZoomControls());
        assertTrue(ajustes.getLoadWithOverviewMode());
        assertTrue(ajustes.getBuiltInZoomControls());
        assertEquals(WebSettings.ZoomDensity.FAR, ajustes.getDefaultZoom());
        // Integer arithmetic: 320 * 100 = 32000, and 32000 / 500 = 64.
        assertEquals(320 * 100 / 500, activity.scala); // Robolectric's screen is 320 px wide

        assertEquals(View.VISIBLE, barra.getVisibility());
        // Progress below 100 keeps the bar visible; only 100 hides it.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 99);
        assertEquals(View.VISIBLE, barra.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, barra.getVisibility());
    }

    @Test
    public void sinRedPreguntaHastaQueHayRedONo() {
        // The mobile network is marked disconnected before setup, so the activity asks to retry
        // instead of loading.
        red(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
        FulbolteleActivity activity = Robolectric.setupActivity(FulbolteleActivity.class);
        WebView web = activity.findViewById(R.id.webview);
        AlertDialog reintentar = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No hay conexion a Internet. Reintentar?", shadowOf(reintentar).getMessage());
        assertNull(shadowOf(web).getLastLoadedUrl());

        // Retrying while still offline opens a fresh dialog and still loads nothing.
        pulsar(reintentar, DialogInterface.BUTTON_POSITIVE);
        AlertDialog otraVez = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(reintentar, otraVez);
        assertTrue(otraVez.isShowing());
        assertNull(shadowOf(web).getLastLoadedUrl());

        // Once WiFi reports connected, the next retry loads the page and shows the progress bar.
        red(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        pulsar(otraVez, DialogInterface.BUTTON_POSITIVE);
        assertEquals(WEB, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertFalse(activity.isFinishing());

        // A new activity started offline finishes when the user declines to retry.
        red(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
        FulbolteleActivity otra = Robolectric.setupActivity(FulbolteleActivity.class);
        pulsar(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(otra.isFinishing());
    }

    @Test
    public void errorDeCargaOcultaLaBarraYAvisa() {
        FulbolteleActivity activity = Robolectric.setupActivity(FulbolteleActivity.class);
        WebView web = activity.findViewById(R.id.webview);
        // Feeds a failed load with error code -2; the activity must hide the bar and show the
        // NoConexion message with a single OK on the negative button.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", WEB);

        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(aviso.isShowing());
        assertEquals(app.getString(R.string.NoConexion), shadowOf(aviso).getMessage());
        assertEquals("OK", aviso.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
    }

    @Test
    public void primerArranquePoneElIconoUnaSolaVez() {
        // The first launch broadcasts the install-shortcut intent and creates prueba_int1.txt; the
        // second launch finds that file and sends nothing more, so the count stays at 1.
        Robolectric.setupActivity(FulbolteleActivity.class);
        List<Intent> enviados = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(1, enviados.size());
        Intent icono = enviados.get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", icono.getAction());
        assertEquals("FutbolTele", icono.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource recurso = icono.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals(app.getResources().getResourceName(R.mipmap.ic_launcher_futboltele), recurso.resourceName);
        Intent atajo = icono.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(FulbolteleActivity.class.getName(), atajo.getComponent().getClassName());
        assertTrue(new File(app.getFilesDir(), "prueba_int1.txt").exists());

        Robolectric.setupActivity(FulbolteleActivity.class);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }

    @Test
    public void alSalirLanzaLosMensajes() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // both declared in the manifest
        ActivityController<FulbolteleActivity> controller = Robolectric.buildActivity(FulbolteleActivity.class).setup();
        // Taking the activity through pause, stop and destroy is what makes it start both message
        // screens.
        controller.pause().stop().destroy();
        FulbolteleActivity activity = controller.get();
        // The shadow hands back the newest first: mensaje1Activity was started last, above mensajeActivity.
        assertEquals(mensaje1Activity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The second entry taken is the rating screen started first.
        assertEquals(mensajeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
