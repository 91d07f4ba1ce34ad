package app.android.futboltele;

/**
 * Compile-time constant, so switching the target store needs a rebuild.
 */
public class Constantes {
    /*
     * AMAZON define si App es para Amazon (true) o Google Play Store (false)
     */

    static final boolean AMAZON = false;

}
