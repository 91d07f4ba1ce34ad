/*
 * Counts how many times this screen has been opened in the private file saliraplicacion.txt, and
 * on every tenth count (10, 20, ...) asks the user to rate the app in its store. onCreate calls
 * comprobarMensaje, which loads the count into the static field, decides whether to show the
 * dialog, then increments the count and writes it back before returning. Without a dialog the
 * activity finishes at once; with one, only its buttons finish it. "Yes" opens the store page and
 * resets the stored count to 0, while "No" leaves it as already incremented.
 */
package app.android.futboltele;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Mensaje para valorar la App en su tienda
 */
public class mensajeActivity extends AppCompatActivity {
    /**
     * Counts earlier exits. It is kept in saliraplicacion.txt, and being static it also keeps its
     * value within the process when a file read fails.
     */
    public static int saliraplicacion=0;

    /**
     * Launcher icon shown in the rating dialog's title bar.
     */
    final int iconoapp = R.mipmap.ic_launcher_futboltele ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mensaje);

        boolean sw_mensaje = comprobarMensaje();
        // Closes at once unless the counter was at a multiple of 10 this run.
        if( sw_mensaje == false )
            finish();
    }

    /**
     * The dialog is due only when the count read is at least 10 and divisible by 10. A file
     * holding "10" shows the dialog, stores "11" and returns true, so the activity stays. A file
     * holding "9" shows nothing, stores "10" and returns false, so the next run prompts. On the
     * very first start the read fails, the field is still 0, and 0 fails the >= 10 test.
     */
    private boolean comprobarMensaje() {
        // Leer el fichero y comparar con el mensaje
        try {
            // Abrir el fichero saliraplicacion.txt para lectura
            BufferedReader fin = new BufferedReader(new
                    InputStreamReader(openFileInput("saliraplicacion.txt")));

            // Leer el texto del fichero (solo la primera linea)
            saliraplicacion=Integer.valueOf(fin.readLine());

            // Cerrar el fichero
            fin.close();
        } catch (Exception ex) {
            // An empty file also lands here, because readLine returns null and Integer.valueOf
            // throws on it.
            Log.e("Ficheros", "Error al leer fichero desde memoria interna");
        }

        // Mostrar mensaje cada 10 salidas
        boolean sw_mensaje=(saliraplicacion >= 10) && (saliraplicacion % 10 == 0);
        // show() does not block, so the increment and write below run while the dialog is still
        // up; a later "Yes" then overwrites the stored value with 0.
        if( sw_mensaje )
            mostrarvalorar();

        // Incrementar el contador de salida y grabarlo
        saliraplicacion++;
        // Saving before the user answers means leaving with "No" or killing the app still counts
        // this exit.
        grabarfichero( saliraplicacion );

        return sw_mensaje;
    }

    /**
     * Replaces the file's whole content with the bare decimal digits and no newline, which
     * readLine reads back in full. A write failure is only logged, so the in-memory count can get
     * ahead of the file. The parameter hides the static field of the same name.
     */
    private void grabarfichero(int saliraplicacion) {
        try {
            OutputStreamWriter fout =
                    new OutputStreamWriter(
                            openFileOutput("saliraplicacion.txt", Context.MODE_PRIVATE));

            fout.write( String.valueOf(saliraplicacion) );

            fout.close();

        } catch (Exception ex) {
            Log.e("Ficheros",
                    "Error al escribir fichero a memoria interna");
        }

    }

    /**
     * Non-cancelable, so back or a touch outside cannot close it; each button ends the activity
     * itself.
     */
    private void mostrarvalorar()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.msgvalorar));
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setIcon(iconoapp);
        builder.setPositiveButton(getResources().getString(R.string.Si), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Abrir la ficha de la App en su tienda
                String paquete = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((Constantes.AMAZON
                            ? FulbolteleActivity.ENLACE_AMAZON_STORE
                            : FulbolteleActivity.ENLACE_GOOGLE_PLAY_DIRECT) + paquete)));
                } catch (ActivityNotFoundException e) {
                    // Ninguna App abre enlaces market:
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FulbolteleActivity.ENLACE_GOOGLE_PLAY + paquete)));
                }

                // Volver el marcador a 0
                saliraplicacion=0;
                // From 0, ten more exits bring the count back to 10 and the next prompt; "No"
                // instead leaves 11, so the next prompt comes at 20.
                grabarfichero( saliraplicacion );

                finish();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        builder.show();

    }

}
