package com.fenvelin.libs.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reponse HTTP
 */
public class HttpResponse {

    private int mCode;
    private Exception mException;
    /**
     * Null when the server sent no body; close() then does nothing and the as*() readers give an
     * empty result.
     */
    private InputStream mIS;

    HttpResponse(int code, InputStream is) {
        this(code, is, null);
    }

    HttpResponse(int code, InputStream is, Exception exc) {
        this.mCode = code;
        this.mIS = is;
        mException = exc;
    }

    /**
     * Retourne l'éventuelle exception levée lors de l'appel HTTP,
     * ou <i>null</i> s'il n'y en a pas eu
     * @return Exception
     */
    public Exception getException() {
        return mException;
    }

    /**
     * Retourne le code de retour HTTP
     */
    public int getCode() {
        return mCode;
    }

    /**
     * Retourne vrai si le code HTTP est compris entre 200 et 299 inclus
     */
    public boolean isSuccess() {
        // 3xx redirects and the -1 used for an unknown status both count as failure.
        return mCode >= 200 && mCode < 300;
    }

    /**
     * Ferme le stream. Si les méthodes asString() ou asFile() sont appelées,
     * close() l'est automatiquement
     * @throws IOException
     */
    public void close() throws IOException {
        // This object owns the stream, so callers of asStream() must call close() themselves.
        if (mIS != null) mIS.close();
    }

    /**
     * Retourne le stream correspondant au contenu de la réponse
     * @return InputStream
     */
    public InputStream asStream() {
        return mIS;
    }

    /**
     * Retourne la réponse sous la forme d'un String
     * @return Contenu en String
     * @throws IOException En cas de problème
     */
    public String asString() throws IOException {
        try {
            return mIS == null ? "" : HttpUtils.convertStreamToString(mIS);
        } finally {
            close();
        }
    }

    /**
     * Ecrit la réponse dans le fichier <i>destFile</i> si la réponse renvoyée indique
     * une opération réussie, c'est-à-dire si {@link #isSuccess()}
     * renvoie <i>true</i>. Sinon, rien n'est fait.
     * @param destFile Fichier dans lequel écrire la réponse
     * @return <i>true</i> si réussite. <i>false</i> si le code HTTP n'est pas compris entre 200 et 299
     * @throws IOException En cas de problème
     */
    public boolean asFileIfAvailable(File destFile) throws IOException {
        // When the status is not 2xx, nothing is written and the stream is left open.
        return isSuccess() ? asFile(destFile) : false;
    }

    /**
     * Ecrit la réponse dans le fichier <i>destFile</i>
     * @param destFile Fichier dans lequel écrire la réponse
     * @return <i>true</i> une fois l'écriture terminée
     * @throws IOException En cas de problème
     */
    public boolean asFile(File destFile) throws IOException {
        InputStream in = mIS;
        FileOutputStream fos = new FileOutputStream(destFile);
        byte[] buf = new byte[4096];
        int nb;
        // Copies in 4096-byte chunks until read() returns 0 or -1; the stream is closed only after
        // the file, and both are closed even when the copy fails.
        try {
            while (in != null && (nb=in.read(buf)) > 0) {
                fos.write(buf, 0, nb);
            }
        } finally {
            fos.close();
            close();
        }
        return true;
    }
}
