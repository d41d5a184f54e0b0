/*
 * Shows the app's settings screen and wires each preference to an action: backup and restore to
 * Drive through a shared RemoteBackup, an upgrade entry that reopens dlist with a billing flag, a
 * recording-quality toggle, a password-protection toggle and a numeric password set-or-change
 * flow. PrefActivity creates the RemoteBackup and a billing client, then hosts
 * MyPreferenceFragment. The fragment's listeners read and write the default SharedPreferences keys
 * "sifre", "isPwDisabled" and "recq" through two savePreferences overloads. The stored password
 * value "nopw" marks that no password has been set, and remoteBackup must exist before any backup
 * or restore click.
 */
package com.welnetec.diaryandnotes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public class PrefActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    /**
     * Direction of the next Drive operation. Backup clicks set it to true and restore clicks set
     * it to false just before connectToDrive, and it is public static so other code can read it.
     */
    public static boolean isBackup = true;
    /**
     * Static so the static fragment's listeners can reach it. It is replaced with a new instance
     * on every onCreate, so it always belongs to the latest activity instance.
     */
    public static RemoteBackup remoteBackup;
    private BillingClient mBillingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        remoteBackup = new RemoteBackup(this);

        // Builds the billing client with this activity as the purchases listener, and enables
        // pending purchases.
        mBillingClient = BillingClient.newBuilder(this).enablePendingPurchases()
                .setListener(this)
                .build();

        // Places the settings fragment in the activity's root content view, so no separate layout
        // file is needed.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new MyPreferenceFragment()).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

    }

    /**
     * Builds the preference hierarchy and attaches all behaviour in onCreatePreferences. Each
     * findPreference key must exist in R.xml.preferences, or the calls on the result throw a
     * NullPointerException.
     */
    public static class MyPreferenceFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

            setPreferencesFromResource(R.xml.preferences, rootKey);


            Preference filedrivePref = findPreference("filedrive");
            Preference legalPref = findPreference("legalnotices");
            final Preference pwPref = findPreference("pref_pw");
            Preference backupPref = findPreference("backup2");
            Preference restorePref = findPreference("restore2");

            Preference upgradePref = findPreference("pref_upgradepro");

            // Returns false after finishing this activity, so the screen is closed and replaced by
            // dlist, which receives showBilling=1 in its extras.
            upgradePref.setEnabled(true);
            upgradePref.setTitle(getResources().getString(R.string.upgradePro));
            upgradePref.setSummary(getResources().getString(R.string.proFeatures));
            upgradePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    Intent intent=new Intent(getActivity(), dlist.class);
                    Bundle bundle=new Bundle();
                    bundle.putInt("showBilling",1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().finish();
                    return false;
                }
            });

            // Backup and restore differ only in the flag passed to connectToDrive. Both return
            // false, so the framework does no further handling of the click.
            backupPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    isBackup = true;
                    remoteBackup.connectToDrive(isBackup);

                    return false;
                }
            });

            restorePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    isBackup = false;
                    remoteBackup.connectToDrive(isBackup);

                    return false;
                }
            });


            // The checkbox state is driven only by "recq", not by the preference's own key, so the
            // listener below manages it by hand.
            final CheckBoxPreference rqualitybutton = findPreference(getString(R.string.pref_rquality));

            final CheckBoxPreference protection = findPreference("pref_protection");
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            final String sifre = preferences.getString("sifre", "nopw");
            boolean isPwDisabled = preferences.getBoolean("isPwDisabled", true);
            rqualitybutton.setChecked(preferences.getBoolean("recq", false));
            rqualitybutton.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    // Flips the box itself and saves the new state, then returns false so the
                    // framework does not also store the new value. Example: the box is unchecked,
                    // the user taps it, it becomes checked, and "recq" is saved as true.
                    rqualitybutton.setChecked(!rqualitybutton.isChecked());
                    savePreferences("recq", rqualitybutton.isChecked());
                    return false;
                }
            });


            // "isPwDisabled" is stored inverted and defaults to true, so protection shows as off
            // until it is explicitly enabled.
            protection.setChecked(!isPwDisabled);

            // Even when "isPwDisabled" is false, the box is shown unchecked if no password has
            // been set.
            if (sifre.equals("nopw"))
                protection.setChecked(false);

            protection.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    // Read on each use: the password may have been set since the screen opened.
                    final String sifre = preferences.getString("sifre", "nopw");

                    // Without a password, the toggle is refused: the toast explains why and false
                    // leaves the box as it was.
                    if (sifre.equals("nopw"))
                    {
                        Toast.makeText(getActivity().getApplicationContext(),getString(R.string.shouldsetpw),Toast.LENGTH_LONG).show();
                        return false;
                    }
                    protection.setChecked(!protection.isChecked());
                    // Stores the inverse of the requested state. Checking the box (o is true)
                    // saves isPwDisabled=false, and unchecking saves true.
                    savePreferences("isPwDisabled", !((Boolean) o));
                    return true;


                }
            });

            // Asks for the old password first when one exists. Otherwise it goes straight to the
            // new-password dialog, and both paths end in the same save step.
            pwPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Read on each use: the password may have been set since the screen opened.
                    final String sifre = preferences.getString("sifre", "nopw");

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    final EditText edittext = new EditText(getActivity());
                    // Number class with the password variation gives a numeric keypad, and the
                    // transformation method masks the digits.
                    edittext.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    edittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    edittext.setHint(getString(R.string.password));
                    builder.setTitle(getString(R.string.oldpassword));
                    builder.setView(edittext);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                            // Only the hash is stored, so the entry is run through start.md5 and
                            // compared with the saved value.
                            if (sifre.equals(start.md5(edittext.getText().toString()))) {

                                AlertDialog.Builder secondaryDialog = new AlertDialog.Builder(getActivity());
                                secondaryDialog.setTitle(getString(R.string.setpw));
                                LinearLayout layoutSD = new LinearLayout(getActivity());
                                layoutSD.setOrientation(LinearLayout.VERTICAL);

                                final EditText edittext1 = new EditText(getActivity());
                                edittext1.setHint(getResources().getString(R.string.newpassword));

                                edittext1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                                edittext1.setTransformationMethod(PasswordTransformationMethod.getInstance());

                                layoutSD.addView(edittext1);

                                final EditText edittext2 = new EditText(getActivity());
                                edittext2.setHint(getResources().getString(R.string.newpassword2));

                                edittext2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                                edittext2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                layoutSD.addView(edittext2);

                                secondaryDialog.setView(layoutSD);
                                secondaryDialog.setPositiveButton(getString(R.string.setpw), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Both entries must match exactly. On a match the hash is
                                        // written with commit, which finishes before start is
                                        // launched, so the new value is already stored when that
                                        // activity opens.
                                        if (edittext1.getText().toString().equals(edittext2.getText().toString())) {
                                            savePreferences("sifre", start.md5(edittext1.getText().toString()));
                                            Intent intent = new Intent(getActivity(), start.class);
                                            startActivity(intent);



                                        } else {
                                            Toast.makeText(getActivity(), getString(R.string.passwordnotmatch), Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                });
                                secondaryDialog.show();
                            } else {

                                Toast.makeText(getActivity(), getString(R.string.wrongpw), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });


                    // The dialog built above is shown only when a password exists. Its OK handler
                    // then opens the same kind of two-field dialog that the else branch builds
                    // directly.
                    if (!sifre.equals("nopw"))
                        builder.show();
                    else {
                        AlertDialog.Builder secondaryDialog = new AlertDialog.Builder(getActivity());
                        secondaryDialog.setTitle(getString(R.string.setpw));
                        LinearLayout layoutSD = new LinearLayout(getActivity());
                        layoutSD.setOrientation(LinearLayout.VERTICAL);

                        final EditText etpw = new EditText(getActivity());
                        etpw.setHint(getResources().getString(R.string.newpassword));

                        etpw.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                        etpw.setTransformationMethod(PasswordTransformationMethod.getInstance());

                        layoutSD.addView(etpw);

                        final EditText etpw2 = new EditText(getActivity());
                        etpw2.setHint(getResources().getString(R.string.newpassword2));

                        etpw2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                        etpw2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        layoutSD.addView(etpw2);

                        secondaryDialog.setView(layoutSD);
                        secondaryDialog.setPositiveButton(getString(R.string.setpw), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Same rule as the change path: mismatched entries only show a
                                // toast and save nothing.
                                if (etpw.getText().toString().equals(etpw2.getText().toString())) {
                                    savePreferences("sifre", start.md5(etpw.getText().toString()));
                                    Intent intent = new Intent(getActivity(), start.class);
                                    startActivity(intent);



                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.passwordnotmatch), Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                        secondaryDialog.show();

                    }


                    return true;
                }
            });


            // Opens gDriveFileList with no extras.
            filedrivePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), gDriveFileList.class);
                    startActivity(intent);
                    return true;
                }
            });

            legalPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The dialog has only a title, with no message or buttons.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Legal Notices");
                    builder.show();
                    return true;
                }
            });


        }

        /**
         * Writes through the framework PreferenceManager, and the boolean overload uses the
         * androidx one. Both go to the default shared preferences that onCreatePreferences reads.
         * commit is synchronous and its success result is ignored.
         */
        private void savePreferences(String key, String value) {


            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(key, value);
            editor.commit();
        }

        /**
         * Used for "recq" and "isPwDisabled", which onCreatePreferences reads back with
         * getBoolean.
         */
        private void savePreferences(String key, boolean value) {
            SharedPreferences pref = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

}
