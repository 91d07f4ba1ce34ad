package app.android.futboltele;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FulbolteleActivity extends AppCompatActivity {

    // Definicion de Datos/Objetos del ciclo de vida
    WebView mWebView;
    ProgressBar progressBar;
    int screen_w;
    int screen_h;
    int scala;
    final int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
    Resources res;
    final static private int version = 6;

    Intent i;

    // STATIC
    public static String PACKAGE_NAME;
    public static final String ENLACE_GOOGLE_PLAY_DIRECT = "market://details?id=";
    public static final String ENLACE_GOOGLE_PLAY = "http://market.android.com/details?id=";
    public static final String ENLACE_AMAZON_STORE = "http://www.amazon.com/gp/mas/dl/android?p=";

    // -- 1 -- Activacion de la Aplicacion onCreate (estado inicial) - Arrancar componentes
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fulboltele);

        // ## Barra de progreso ##
        progressBar = findViewById(R.id.progress_bar);

        // ## WebView ##
        mWebView = findViewById(R.id.webview);
        // The bar is hidden only once progress reaches 100 or in onReceivedError; otherwise it
        // stays visible.
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        // Controlar errores
        mWebView.setWebViewClient(new WebViewClient() {
            // Any load error hides the bar and shows a notice. "OK" only dismisses it and does not
            // retry.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // OCULTAR Barra de progreso
                progressBar.setVisibility(View.GONE);

                AlertDialog.Builder builder = new AlertDialog.Builder(FulbolteleActivity.this);
                builder.setMessage(getResources().getString(R.string.NoConexion));
                builder.setCancelable(false);
                builder.setTitle(getResources().getString(R.string.app_name));
                builder.setIcon(R.mipmap.ic_launcher_futboltele);
                builder.setNegativeButton("OK", null);
                builder.show();

            }
        });

        // ## Configuracion WebView ##
        mWebView.getSettings().setJavaScriptEnabled(true); // Habilita javascript
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // Aceptar popups
        mWebView.getSettings().setLightTouchEnabled(true); // Habilitar eventos touch
        mWebView.getSettings().setSupportZoom(true); // Permite zoom
        mWebView.getSettings().setUseWideViewPort(true); // Establece si se usa la meta vista
        mWebView.getSettings().setDisplayZoomControls(false); // Boton de zoom: No muestra el boton de zoom
        // Overview mode and default zoom are only set from API 7 up.
        if (sdkVersion >= Build.VERSION_CODES.ECLAIR_MR1) {
            mWebView.getSettings().setLoadWithOverviewMode(true); // Carga la pagina ajustada al ancho de pantalla
        }
        mWebView.getSettings().setBuiltInZoomControls(true); // Zoom con gestos

        // ## Ajustar escala al ancho de la pantalla ##
        res = this.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();

        screen_w = dm.widthPixels; // Obtiene ancho de pantalla
        screen_h = dm.heightPixels; // Obtiene alto de pantalla

        // Initial scale in percent so a 500 px wide page fills the screen width; e.g. 1080 px
        // gives 108000 / 500 = 216. Integer division drops any fraction.
        scala = (screen_w * 100) / 500;

        mWebView.setInitialScale(scala);
        if (sdkVersion >= Build.VERSION_CODES.ECLAIR_MR1) {
            mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR); // Cerca= CLOSE, LEJOS= FAR, MEDIO= MEDIUM
        }

        // ## Comprobar si estamos conectados a Internet ##
        if (this.isInternetOn()) {
            progressBar.setVisibility(View.VISIBLE); // MOSTRAR Barra de progreso
            // The same URL is loaded again in the retry handler, so both places must be kept in
            // step.
            mWebView.loadUrl("http://m.partidos.example/"); // Cargar web
            ponerIcono(getBaseContext()); // Poner icono
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("No hay conexion a Internet. Reintentar?");
            builder.setCancelable(false);
            builder.setTitle("FutbolTele");
            builder.setIcon(R.mipmap.ic_launcher_futboltele);
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });

            builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Re-checks on each "Si"; while still offline the same dialog is shown again,
                    // so it repeats until a network is connected or the user taps "No".
                    if (!isInternetOn()) {
                        builder.show();
                    } else {
                        progressBar.setVisibility(View.VISIBLE); // MOSTRAR Barra de progreso
                        mWebView.loadUrl("http://m.partidos.example/"); // Cargar web
                        ponerIcono(getBaseContext()); // Poner icono
                    }
                }
            });
            builder.show();
        }

    }

    /**
     * Uses prueba_int1.txt as a marker. Any read failure, such as a first launch, requests the
     * launcher shortcut and then writes the marker. If writing fails, the shortcut is requested
     * again on the next launch.
     */
    protected void ponerIcono(Context context) {

        try {
            // Abrir el fichero prueba_int1.txt para lectura
            BufferedReader fin =
                    new BufferedReader(
                            new InputStreamReader(
                                    openFileInput("prueba_int1.txt")));
            fin.readLine();
            fin.close();


        } catch (Exception e) {
            Log.e("Ficheros", "Error al leer fichero desde memoria interna");

            //-- 1 -- Declarar y formatear información del acceso directo
            Intent shortcutIntent = new Intent();
            String paquete = getPackageName();
            // The target class is built from getPackageName(), so this only resolves while the
            // activity lives under that package name.
            shortcutIntent.setClassName(paquete, paquete + ".FulbolteleActivity");
            // NEW_TASK is needed because the launcher starts this intent from outside any task.
            // CLEAR_TOP brings an existing instance forward instead of stacking another one.
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            //-- 2 -- Declarar elemento que habrá de instalarse en el Launcher, definiendo nombre e icono
            Intent installIntent = new Intent();
            installIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                    getString(R.string.app_name));
            installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(context,
                            R.mipmap.ic_launcher_futboltele));

            // -- 3 -- Administrar instalacion del elemento en el lanzador
            installIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            context.sendBroadcast(installIntent);

            try {
                OutputStreamWriter fout =
                        new OutputStreamWriter(
                                openFileOutput("prueba_int1.txt", Context.MODE_PRIVATE));

                fout.write("Texto de prueba.");

                fout.close();
            } catch (Exception excepcion) {
                Log.e("Ficheros", "Error al escribir fichero a memoria interna");
            }
        }

    }

    /**
     * A missing radio makes getNetworkInfo fail, which is caught and treated as not connected.
     * This reports a connected interface, not that the site is reachable.
     */
    public final boolean isInternetOn() {

        ConnectivityManager conectividad = (ConnectivityManager) getSystemService (Context.CONNECTIVITY_SERVICE);

        try {
            // Prove conexion por 2G y 3G
            if (conectividad.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) {
                return true;// Tiene Internet
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Prove conexion por wifi
            if (conectividad.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                return true; // Tiene Internet
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;

    }

    // Al salir, lanzar las actividades de mensajes
    @Override
    protected void onDestroy() {
        Intent mensajeIntent = new Intent(this, mensajeActivity.class);
        // Started in this order, so mensaje1Activity ends up above mensajeActivity on the stack.
        startActivityForResult(mensajeIntent, 0);

        Intent mensaje1Intent = new Intent(this, mensaje1Activity.class);
        startActivityForResult(mensaje1Intent, 0);

        super.onDestroy();
    }

}
