/*
 * Adds or removes password protection on a PDF; the mode is fixed by calling encrypt() or
 * decrypt() once before execute. Encryption uses the given string as both user and owner password
 * and denies printing and modification. Decryption opens the file with the password and saves it
 * without security. The result overwrites the input, or, when renameOutput is set, goes next to it
 * with " locked" or " unlocked" before ".pdf". Only success or failure is reported, with no
 * progress.
 */
package com.vincent.b.a.a.task;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;

import com.vincent.b.a.a.listener.ProgressCallback;

public class PdfLockTask extends AsyncTask<Void, Integer, Boolean> {

    private String path;
    private String password;
    private boolean renameOutput;
    private final String extension = ".pdf";
    /**
     * Set by the first call to encrypt() or decrypt(); after that, both return null.
     */
    private boolean started;
    private LockMode mode;

    private ProgressCallback callback;

    public PdfLockTask(String path, String password, boolean renameOutput) {
        this.path = path;
        this.password = password;
        this.renameOutput = renameOutput;
    }

    private void encryptFile() throws IOException {
        File inputFile = new File(path);
        if (!inputFile.exists()) {
            throw new FileNotFoundException(path);
        }

        // A name without ".pdf", such as report.PDF, is kept whole.
        int extensionIndex = inputFile.getName().lastIndexOf(extension);
        // lastIndexOf finds the last ".pdf" anywhere in the name. So report.pdf gives report, and
        // a.pdf.bak gives a, whose renamed output is "a locked.pdf".
        String baseName = extensionIndex < 0 ? inputFile.getName() : inputFile.getName().substring(0, extensionIndex);

        // load document
        PDDocument doc = PDDocument.load(inputFile);

        // prepare for encryption
        AccessPermission permissions = new AccessPermission();

        // restrict access permissions
        permissions.setCanPrint(false);
        permissions.setCanModify(false);

        // The same string serves as owner and user password.
        StandardProtectionPolicy policy = new StandardProtectionPolicy(password,
                password, permissions);

        // Define the length of the encryption key.
        policy.setEncryptionKeyLength(256);
        policy.setPermissions(permissions);

        doc.protect(policy);

        String target = inputFile.getAbsolutePath();
        if (renameOutput) {
            // With renameOutput the input file is left as it was and a sibling file is written.
            target = inputFile.getParent() + "/" + baseName + " locked" + extension;
        }

        // save file
        doc.save(target);
        // release resources
        doc.close();
    }

    private void decryptFile() throws IOException {
        File inputFile = new File(path);
        if (!inputFile.exists()) throw new FileNotFoundException(path);

        int extensionIndex = inputFile.getName().lastIndexOf(extension);
        String baseName = extensionIndex < 0 ? inputFile.getName() : inputFile.getName().substring(0, extensionIndex);
        // The password must open the file. A wrong one throws InvalidPasswordException, which is
        // an IOException, so the task reports failure.
        PDDocument doc = PDDocument.load(inputFile, password);
        // remove security
        doc.setAllSecurityToBeRemoved(true);

        String target = inputFile.getAbsolutePath();
        if (renameOutput) {
            target = inputFile.getParent() + "/" + baseName + " unlocked" + extension;
        }
        doc.save(target);
        doc.close();
    }

    public PdfLockTask encrypt() {
        // Returning null stops a second call from switching modes; a caller chaining execute()
        // must allow for null.
        if (started) return null;
        started = true;
        mode = LockMode.ENCRYPT;

        return this;
    }

    public PdfLockTask decrypt() {
        if (started) return null;

        mode = LockMode.DECRYPT;
        started = true;

        return this;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // With no mode chosen, the task fails without touching the file.
        if (!started) return false;
        try {
            switch (mode) {
                case ENCRYPT:
                    encryptFile();
                    break;
                case DECRYPT:
                    decryptFile();
                    break;
                default:
                    break;
            }

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    public void setCallback(ProgressCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (callback != null) {
            if (result) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        }
    }

    /**
     * Chosen by encrypt() or decrypt() and switched on in doInBackground.
     */
    enum LockMode {
        ENCRYPT, DECRYPT
    }
}
