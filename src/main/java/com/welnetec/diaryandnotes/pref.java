/*
 * Hosts the settings screen. The activity builds a BillingClient and a RemoteBackup, then swaps in
 * MyPreferenceFragment, whose listeners handle recording quality, password protection, Drive
 * backup and restore, the Drive file list and the upgrade entry. Settings are written to the
 * default SharedPreferences under the keys recq, isPwDisabled and sifre, where sifre is absent or
 * "nopw" while no password exists. Backup and restore share the static isBackup flag and the
 * remoteBackup instance, so the sign-in result in onActivityResult can repeat the same operation.
 * Purchases reported to onPurchasesUpdated are consumed, and once a consume succeeds the dlist
 * activity is opened.
 */
package com.welnetec.diaryandnotes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.drive.DriveId;

import java.util.List;

/**
 * Implements PurchasesUpdatedListener because mBillingClient is built with setListener(this), so
 * purchase results come back to onPurchasesUpdated.
 */
public class pref extends PreferenceActivity implements PurchasesUpdatedListener {


    /**
     * All handlers are wired in onCreate. They reach the enclosing activity only through
     * getActivity() and the static fields isBackup and remoteBackup.
     */
    public static class MyPreferenceFragment extends PreferenceFragment{

        public void onCreate(final Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);

            final Preference filedrivepref=findPreference("filedrive");
            final Preference legalnoticespref=findPreference("legalnotices");
            final Preference prefpw=findPreference("pref_pw");
            final Preference backup2=findPreference("backup2");
            final Preference restore2=findPreference("restore2");

            Preference upgradepreferance=findPreference("pref_upgradepro");

            // The upgrade entry is always enabled and titled here, whatever state the XML gives
            // it.
            upgradepreferance.setEnabled(true);
            upgradepreferance.setTitle(getResources().getString(R.string.upgradePro));
            upgradepreferance.setSummary(getResources().getString(R.string.proFeatures));
            upgradepreferance.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Passes showBilling=1 to dlist and finishes the settings screen. The false
                    // return leaves the click unhandled for the framework.
                    Intent i = new Intent(getActivity(), dlist.class);
                    Bundle data=new Bundle();
                    data.putInt("showBilling",1);
                    i.putExtras(data);
                    startActivity(i);

                    getActivity().finish();
                    return false;
                }


            });

            backup2.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // The direction is stored before connecting because onActivityResult reads the
                    // same static flag to repeat connectToDrive after sign-in.
                    isBackup = true;
                    remoteBackup.connectToDrive(isBackup);
                    return false;
                }
            });

            restore2.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // false selects restore for this connect and for any repeat after sign-in.
                    isBackup = false;
                    remoteBackup.connectToDrive(isBackup);
                    return false;
                }
            });

            // The checkbox key comes from a string resource, but the value itself is kept under
            // recq, which recordFragment reads to choose AAC/MPEG-4 over AMR-NB.
            final CheckBoxPreference rqualitybutton = (CheckBoxPreference) findPreference(getString(R.string.pref_rquality));
            final CheckBoxPreference protection = (CheckBoxPreference) findPreference("pref_protection");
            SharedPreferences Preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // isPwDisabled defaults to true, so protection shows unchecked until false has been
            // saved.
            boolean isPwDisabled = Preferences.getBoolean("isPwDisabled", true);
            boolean rquality = Preferences.getBoolean("recq", false);

            rqualitybutton.setChecked(rquality);
            rqualitybutton.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Flips the box by hand and saves its new state under recq. Returning false
                    // stops the framework from applying newValue as well.
                    rqualitybutton.setChecked(!rqualitybutton.isChecked());

                    savePreferences("recq", rqualitybutton.isChecked());
                    return false;
                }
            });

            // "nopw" marks that no password is stored. In that case the checkbox is forced off
            // even when isPwDisabled is false.
            final String sifre= Preferences.getString("sifre", "nopw");

            protection.setChecked(!isPwDisabled);

            if (sifre.equals("nopw")) { //eğer şifre tanımlı değilse butonu deaktif yap
                protection.setChecked(false);

            }
            protection.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Read on each use: the password may have been set since the screen opened.
                    final String sifre = Preferences.getString("sifre", "nopw");


                    // With no password the change is refused with a toast, and returning false
                    // keeps the box as it was.
                    if (sifre.equals("nopw")) { //şifre yoksa
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.shouldsetpw), Toast.LENGTH_LONG).show();
                        return false;
                    } else {

                        protection.setChecked(!protection.isChecked());
                        // Saves the inverse of the requested value: checking protection (newValue
                        // true) stores isPwDisabled=false.
                        savePreferences("isPwDisabled", !(Boolean) newValue);
                        return true;
                    }


                }
            });

            //Şifre Butonları
            prefpw.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Read on each use: the password may have been set since the screen opened.
                    final String sifre = Preferences.getString("sifre", "nopw");

                    // This dialog asks for the current password. It is shown only when one exists;
                    // otherwise builder2 below asks directly for a new one.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    final EditText edittext = new EditText(getActivity());
                    edittext.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    edittext.setTransformationMethod(PasswordTransformationMethod.getInstance());

                    edittext.setHint(getString(R.string.password));
                    builder.setTitle(getString(R.string.oldpassword));

                    builder.setView(edittext);

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (sifre.equals(start.md5(edittext.getText().toString()))) { //girilen şifreyi md5 yap ve kaydedilmiş şifreyle karşılaştır.

                                // Opened only after the old password matched. It asks for the new
                                // password twice.
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                                builder.setTitle(getString(R.string.setpw));


                                LinearLayout layout = new LinearLayout(getActivity());

                                layout.setOrientation(LinearLayout.VERTICAL);

                                final EditText etpw = new EditText(getActivity());
                                etpw.setHint(getResources().getString(R.string.newpassword));
                                etpw.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                                etpw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                layout.addView(etpw);

                                final EditText etpw2 = new EditText(getActivity());
                                etpw2.setHint(getResources().getString(R.string.newpassword2));
                                etpw2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                                etpw2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                layout.addView(etpw2);

                                builder.setView(layout);

                                builder.setPositiveButton(getString(R.string.setpw), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        // The two entries must be equal as strings. On a match,
                                        // the value start.md5 returns replaces sifre and the start
                                        // activity is launched.
                                        if (etpw.getText().toString().equals(etpw2.getText().toString())) {
                                            savePreferences("sifre",start.md5(etpw.getText().toString()));

                                            Intent i = new Intent(getActivity(), start.class);

                                            startActivity(i);

                                        } else {
                                            Toast.makeText(getActivity(), getString(R.string.passwordnotmatch), Toast.LENGTH_SHORT).show();
                                        }

                                    }

                                });


                                // create and show the alert dialog
                                builder.show();

                            }

                            else {

                                // A wrong old password only shows a toast. The dialog closes with
                                // no retry.
                                Toast.makeText(getActivity(), getString(R.string.wrongpw), Toast.LENGTH_SHORT).show();
                            }


                        }

                    });


                    if (!sifre.equals("nopw")) { //EĞER ŞİFRE TANIMLIYSA

                        builder.show();

                    } else { //EĞER ŞİFRE TANIMLI DEĞİLSE

                        // Same two-field form as the change path, minus the old-password check.
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());

                        builder2.setTitle(getString(R.string.setpw));


                        LinearLayout layout = new LinearLayout(getActivity());

                        layout.setOrientation(LinearLayout.VERTICAL);

                        final EditText etpw = new EditText(getActivity());
                        etpw.setHint(getResources().getString(R.string.newpassword));
                        etpw.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                        etpw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        layout.addView(etpw);

                        final EditText etpw2 = new EditText(getActivity());
                        etpw2.setHint(getResources().getString(R.string.newpassword2));
                        etpw2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                        etpw2.setTransformationMethod(PasswordTransformationMethod.getInstance());

                        layout.addView(etpw2);


                        builder2.setView(layout);

                        builder2.setPositiveButton(getString(R.string.setpw), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                if (etpw.getText().toString().equals(etpw2.getText().toString())) {
                                    savePreferences("sifre",start.md5(etpw.getText().toString()));

                                    Intent i = new Intent(getActivity(), start.class);

                                    startActivity(i);

                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.passwordnotmatch), Toast.LENGTH_SHORT).show();
                                }

                            }

                        });


                        // create and show the alert dialog
                        AlertDialog dialog2 = builder2.create();
                        dialog2.show();
                    }

                    // Returning true marks the click as handled.
                    return true;
                }
            });

            filedrivepref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    //aktivite değiştir
                    Intent i = new Intent(getActivity(), gDriveFileList.class);

                    // Opens the gDriveFileList activity; no extras are passed.
                    startActivity(i);

                    return true;
                }
            });

            legalnoticespref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // The dialog gets a title only, with no message or buttons.
                    AlertDialog.Builder bd=new AlertDialog.Builder(getActivity());

                    bd.setTitle("Legal Notices");

                    bd.show();

                    return true;
                }
            });

        }

        /**
         * commit writes synchronously and returns a success flag, which is not checked here. Used
         * for sifre.
         */
        private void savePreferences(String key, String value){
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            editor.commit();

        }

        /**
         * Boolean counterpart of the String overload, used for recq and isPwDisabled.
         */
        private void savePreferences(String key, boolean value){
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(key, value);
            editor.commit();

        }

    }


    /**
     * Created in onCreate and used both to consume purchases and to launch the billing flow.
     */
    public BillingClient mBillingClient;




    @Override

    protected void onCreate(Bundle savedInstanceState) {



        super.onCreate(savedInstanceState);


        // Assigned before the fragment is attached, so the backup and restore handlers find the
        // static remoteBackup already set.
        remoteBackup=new RemoteBackup(this);



        // enablePendingPurchases plus setListener(this) route every purchase update to
        // onPurchasesUpdated.
        mBillingClient= BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();

        // The fragment fills the window's content area; the activity has no layout of its own.
        getFragmentManager().beginTransaction().replace(android.R.id.content,
                new MyPreferenceFragment()).commit();
    }



    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }



    /**
     * Each block tests its own request code, so for any one result at most one block runs.
     */
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        //auth activity sonuçları bu methoda döner.

        if (requestCode == REQUEST_CODE_SIGN_IN) {
            Log.i("BACKUPZZ", "Sign in request code");
            // Called after user is signed in.
            if (resultCode == RESULT_OK) {
                // Repeats the connect that needed sign-in, using the stored isBackup direction.
                remoteBackup.connectToDrive(isBackup);
            }
        }

        if (requestCode == REQUEST_CODE_CREATION) {
            if (resultCode == RESULT_OK) {
                Log.i("BACKUPZZ", "Backup successfully saved.");
                // Shown when the creation request returns RESULT_OK.
                Toast.makeText(this, "Backup successufly loaded!", Toast.LENGTH_SHORT).show();
            }
        }

        if(requestCode == REQUEST_CODE_OPENING){
            if (resultCode == RESULT_OK) {
                // Hands the chosen file's DriveId to remoteBackup's pending open task. Any other
                // result fails that task instead.
                DriveId driveId = (DriveId) data.getParcelableExtra("response_drive_id");
                remoteBackup.mOpenItemTaskSource.setResult(driveId);
            } else {
                try {
                    // Any exception raised while failing the task is swallowed.
                    remoteBackup.mOpenItemTaskSource.setException(new RuntimeException("Unable to open file"));
                }
                catch(Exception e){

                }
            }
        }

    }

    /**
     * Shared by the fragment handlers and onActivityResult: true means backup, false means
     * restore.
     */
    public static boolean isBackup=true;

    public static RemoteBackup remoteBackup;

    /**
     * The three request codes onActivityResult dispatches on; each must differ from the others.
     */
    public static int REQUEST_CODE_SIGN_IN=1;
    public static int REQUEST_CODE_OPENING=2;

    public static int REQUEST_CODE_CREATION=3;

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Nothing happens unless the response is OK and the list is non-null.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                // Only items in the PURCHASED state are consumed; pending ones are skipped here.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    ConsumeParams consumeParams =
                            ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();

                    // Runs when the consume finishes. On OK it starts dlist from the base context,
                    // which is why FLAG_ACTIVITY_NEW_TASK is set.
                    ConsumeResponseListener listener = (billingResult1, purchaseToken) -> {
                        if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Handle the success of the consume operation.

                            Intent redintent=new Intent(getBaseContext(),dlist.class);

                            redintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(redintent);
                        }
                    };

                    // Consumption runs asynchronously, with one consume call per purchased item.
                    mBillingClient.consumeAsync(consumeParams, listener);
                }
            }
        }
    }

    /**
     * Wraps a single ProductDetails in the flow parameters and opens the purchase UI from this
     * activity. The outcome arrives in onPurchasesUpdated.
     */
    private void startBillingFlow(ProductDetails productDetails) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(List.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails).build()
                ))
                .build();
        mBillingClient.launchBillingFlow(this, billingFlowParams);
    }


}
