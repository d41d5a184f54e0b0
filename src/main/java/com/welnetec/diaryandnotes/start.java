/*
 * Opening screen that guards the app with a password stored as a lowercase MD5 hex string in the
 * default preferences. onCreate reads the saved hash (the "nopw" marker when none is set), a
 * first-launch flag and a disabled flag. It then either opens dlist directly or shows the login
 * layout or the set-password layout. Login compares the hash of the typed text with the saved one.
 * Setting a password needs the old one when one exists and two matching new entries. After saving
 * a password or toggling the disabled flag, the screen starts itself again so that onCreate picks
 * up the new values.
 */
package com.welnetec.diaryandnotes;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;

public class start extends Activity {
    // The app's theme colour (colorPrimary of AppTheme); dAdapter paints each row's month with it.
    public static int themeColor = Color.parseColor("#3F51B5");
    private File Dir;
    private final String FolderName = "Diary";

    Button btSend, btLogin;
    EditText etS;
    EditText etS2;
    Button btDisablepw;
    EditText etPassword;
    LinearLayout pwsetlayout;
    LinearLayout loginlayout;
    private Bundle extras = null;
    /**
     * Read from the launching intent; when true it shows the set-password layout even if a
     * password exists and skips the direct launch.
     */
    private boolean settingsmode = false;
    EditText etos;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        extras = getIntent().getExtras();
        if (extras != null)
            settingsmode = extras.getBoolean("settingsmode", false);

        // "nopw" marks that no password has been saved.
        final String sifre = prefs.getString("sifre", "nopw");
        final boolean isFirstLaunch = prefs.getBoolean("isFirstLaunch", true);
        final boolean isPwDisabled = prefs.getBoolean("isPwDisabled", false);
        // startActivity does not return early, so this activity still builds its layout and stays
        // beneath dlist.
        if (isPwDisabled && settingsmode == false)
            StartApp();

        setContentView(R.layout.activity_start);
        btSend = findViewById(R.id.sendbutton);
        etS = this.findViewById(R.id.ets);
        etS2 = findViewById(R.id.ets2);
        btLogin = findViewById(R.id.btlogin);
        btDisablepw = findViewById(R.id.disablepw);
        etPassword = findViewById(R.id.etpw);
        loginlayout = findViewById(R.id.loginlayout);
        pwsetlayout = findViewById(R.id.pwsetlayout);
        etos = findViewById(R.id.etos);


        if (isFirstLaunch) {
            // Runs only once: the flag is saved as false straight after, so later launches skip
            // the deletion.
            deleteFiles("/sdcard/Diary/");

            savePreferences("isFirstLaunch", false);
        }

        // The old-password field etos appears only when a password already exists, since only then
        // does btSend check it.
        if (sifre.equals("nopw") || settingsmode == true) {
            loginlayout.setVisibility(View.GONE);
            pwsetlayout.setVisibility(View.VISIBLE);
            if (isPwDisabled == true)
                btDisablepw.setText(getString(R.string.enablepw));
            if (sifre.equals("nopw"))
                etos.setVisibility(View.GONE);
            else
                etos.setVisibility(View.VISIBLE);
        } else {
            loginlayout.setVisibility(View.VISIBLE);
            pwsetlayout.setVisibility(View.GONE);
        }

        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Either way the field is cleared; a match opens the app.
                if (md5(etPassword.getText().toString()).equals(sifre)) {
                    etPassword.setText("");
                    StartApp();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.wrongpw), Toast.LENGTH_SHORT).show();
                    etPassword.setText("");
                }


            }
        });
        btSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepted when no password exists or the old entry's hash matches, and the two
                // new entries are equal; otherwise all three fields are cleared.
                if ((sifre.equals("nopw") || sifre.equals(md5(etos.getText().toString()))) && etS.getText().toString().equals(etS2.getText().toString())) {
                    savePreferences("sifre", md5(etS.getText().toString()));
                    etS2.setText("");
                    etS.setText("");
                    etos.setText("");
                    // Restarting the screen makes onCreate read the new hash; the current instance
                    // is not finished.
                    StartScreen();
                } else {
                    etS2.setText("");
                    etS.setText("");
                    etos.setText("");

                    Toast.makeText(getApplicationContext(), getString(R.string.passwordnotmatch), Toast.LENGTH_SHORT).show();
                }

            }
        });

        btDisablepw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPwDisabled is the value read in onCreate; enabling is refused while no
                // password is saved.
                if (isPwDisabled == true) {
                    if (sifre.equals("nopw")) {
                        Toast.makeText(getApplicationContext(), getString(R.string.shouldsetpw), Toast.LENGTH_SHORT).show();

                    } else {
                        savePreferences("isPwDisabled", false);
                        etS2.setText("");
                        etS.setText("");
                        etos.setText("");
                        StartScreen();
                    }
                } else {
                    savePreferences("isPwDisabled", true);
                    etS2.setText("");
                    etS.setText("");
                    etos.setText("");
                    StartScreen();

                }


            }
        });



    }

    private void StartApp() {
        Intent intent = new Intent(getBaseContext(), dlist.class);
        startActivity(intent);
    }

    private void StartScreen() {
        Intent intent = new Intent(getBaseContext(), start.class);
        startActivity(intent);

    }

    /**
     * Each digest byte becomes two uppercase hex digits, then the result is lowercased, e.g. byte
     * 0x0A gives "0a", for 32 characters in all. Any exception yields "". getBytes uses the
     * platform default charset.
     */
    public static final String md5(final String toEncrypt) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("md5");
            digest.update(toEncrypt.getBytes());
            final byte[] bytes = digest.digest();
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                sb.append(String.format("%02X", bytes[i]));
            }
            return sb.toString().toLowerCase();
        } catch (Exception exc) {
            return "";
        }
    }

    /**
     * Runs "rm -r" as a separate process without waiting for it; a launch failure is ignored.
     */
    public static void deleteFiles(String path) {

        File file = new File(path);

        if (file.exists()) {
            String deleteCmd = "rm -r " + path;
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(deleteCmd);
            } catch (IOException e) {
            }
        }
    }

    /**
     * Deletes only the direct children of the Diary folder in external storage; File.delete fails
     * on non-empty subfolders, and a null listing throws and is swallowed.
     */
    private void removeFolder() {
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), FolderName);
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    new File(dir, children[i]).delete();
                }
            }
        } catch (Exception e) {
        }
    }

    private void savePreferences(String key, String value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit() writes synchronously, so the value is stored before StartScreen restarts the
        // activity and reads it.
        editor.commit();
    }

    private void savePreferences(String key, boolean value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_start, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
