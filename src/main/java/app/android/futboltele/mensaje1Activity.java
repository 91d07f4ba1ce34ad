/*
 * Counts how often the app is exited, keeping the count in a private file, and on every twentieth
 * exit may offer to share the app. onCreate records the package name and calls comprobarMensaje.
 * That method loads the stored count into the static saliraplicacion, lets mostrarmensaje decide
 * whether to show the dialog, then increments the count and saves it through grabarfichero. The
 * activity finishes at once unless the dialog is showing; in that case each dialog button finishes
 * it, and Yes also resets the count to 0.
 */
package app.android.futboltele;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Random;

/**
 * Mensajes a mostrar a los usuarios
 */
public class mensaje1Activity extends AppCompatActivity {
    /**
     * Exit counter shared by every instance in the process. It keeps the last value read or
     * written, and stays unchanged when the file cannot be read.
     */
    public static int saliraplicacion=0;

    final int iconoapp = R.mipmap.ic_launcher_futboltele ;

    // STATIC
    public static String PACKAGE_NAME;

    public static final String ENLACE_GOOGLE_PLAY = "http://market.android.com/details?id=";
    public static final String ENLACE_AMAZON_STORE = "http://www.amazon.com/gp/mas/dl/android?p=";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mensaje);

        //
        //Obtiene la clave de la app
        //
        PACKAGE_NAME = getApplicationContext().getPackageName();


        boolean sw_mensaje = comprobarMensaje();
        // Closes at once unless the share dialog is shown.
        if( sw_mensaje == false )
            finish();
    }

    private boolean comprobarMensaje() {
        // Lee le fichero y comparar con el mensaje
        try {
            String fichero = "saliraplicacion1.txt";

            // Abrir el fichero saliraplicacion1.txt para lectura
            BufferedReader fin = new BufferedReader(new
                    InputStreamReader(openFileInput(fichero)));

            // Leer el texto del fichero (solo la primera linea)
            String texto = fin.readLine();
            // An empty file gives null and text that is not a number throws. Either case is caught
            // below, as is a missing file on first run, and both leave the counter as it was.
            saliraplicacion=Integer.valueOf(texto);

            // Cerrar el fichero
            fin.close();
        } catch (Exception ex) {
            Log.e("Ficheros", "Error al leer fichero desde memoria interna");
        }

        // Mostrar mensaje
        boolean sw_mensaje=mostrarmensaje();

        // Incrementar el contador de salida
        saliraplicacion++;

        // Grabar en el fichero saliraplicacion1.txt el contador
        grabarfichero( saliraplicacion );

        return sw_mensaje;
    }

    /**
     * Overwrites the file with the count as decimal text, so 21 is stored as "21". Any error is
     * only logged.
     */
    private void grabarfichero(int saliraplicacion) {
        try {
            String fichero="saliraplicacion1.txt";

            OutputStreamWriter fout =
                    new OutputStreamWriter(
                            openFileOutput(fichero, Context.MODE_PRIVATE));

            fout.write( String.valueOf(saliraplicacion) );

            fout.close();

        } catch (Exception ex) {
            Log.e("Ficheros",
                    "Error al escribir fichero a memoria interna");
        }

    }



    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    private boolean mostrarmensaje()
    {
        boolean sw_mensaje=false;

        // A stored count of 40 gives modulo 0 and qualifies, while 39 gives 19 and does not. A
        // count of 0 is ruled out by the >= 20 test.
        int modulo=saliraplicacion % 20;

        // Cada 20 salidas, con probabilidad del 50%, proponer compartir
        if( (saliraplicacion >= 20) && (modulo==0) ) {
            // Buscar probabilidad
            Random rnd = new Random();
            long semilla = System.currentTimeMillis();
            rnd.setSeed(semilla);

            double valor = rnd.nextDouble();
            // nextDouble returns a value in [0, 1), so this branch is taken about half the time.
            if(valor <= 0.50) {
                sw_mensaje=true;
                mostrarcompartir();
            }
        }

        return sw_mensaje;
    }

    private void mostrarcompartir()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.msgcompatir));
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setIcon(iconoapp);
        builder.setPositiveButton(getResources().getString(R.string.Si), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                String texto=getResources().getString(R.string.compartir);
                // The shared text is the compartir string, a space, then the Play Store link built
                // from the PACKAGE_NAME set in onCreate.
                texto = texto + " "+ENLACE_GOOGLE_PLAY+PACKAGE_NAME ;

                Intent Intento = new Intent(android.content.Intent.ACTION_SEND);
                Intento.setType("text/plain");
                Intento.putExtra(android.content.Intent.EXTRA_TEXT, texto );
                // show() does not wait for a click, so by now comprobarMensaje has already saved
                // the incremented count, for example 21. The reset below overwrites it with 0.
                startActivityForResult(Intent.createChooser(Intento, getResources().getString(R.string.titulocompartir)), 0);

                // Volver el marcador a 0
                saliraplicacion=0;

                // Grabar en el fichero saliraplicacion1.txt el contador a 0
                grabarfichero( saliraplicacion );

                finish();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // No keeps the incremented count, so the next prompt can come only after twenty
                // more exits.
                finish();
            }
        });
        builder.show();

    }

}
