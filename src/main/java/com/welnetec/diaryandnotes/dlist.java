/*
 * Shows the stored diaries in a ListView through dAdapter and keeps the list and the calendar
 * fragment tagged "callist" in step with the database. Each delete, search keystroke and onResume
 * asks diaryData for a fresh list rather than editing the adapter's rows. A tap opens showDiary
 * with that diary's id, the add button opens it without one, and the options menu opens pref. The
 * billing path connects, looks up the in-app product "pro" and launches its purchase flow, and
 * each step runs only after the previous callback reports OK.
 */
package com.welnetec.diaryandnotes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.List;

/**
 * The diary list: every diary, newest first, with a search field, the calendar, delete on a long
 * press and the settings menu. Opened with showBilling=1 it starts the pro purchase.
 */
public class dlist extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * The diary store used by the list, the delete action and the search, created once in
     * onCreate.
     */
    diaryData db;
    dAdapter adapter;
    ListView listView;
    EditText etSearch;
    /**
     * Set only when showBilling runs, so a normal start leaves it null.
     */
    BillingClient mBillingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dlist);
        db = new diaryData(this);
        listView = findViewById(R.id.listView);
        etSearch = findViewById(R.id.etSearch);
        adapter = new dAdapter(this, db.diaries());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(dlist.this, showDiary.class);
                // position indexes the adapter's current rows, which may be filtered, so the id
                // comes from the adapter and not from the database order.
                intent.putExtra("diary_id", adapter.getDiaryId(position));
                startActivity(intent);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(dlist.this)
                        .setTitle(getString(R.string.deletealert))
                        .setMessage(adapter.getTitle(position))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The id is read when Yes is pressed; reload then refreshes both
                                // the list and the calendar and keeps the current search filter.
                                db.deleteDiary(adapter.getDiaryId(position));
                                reload();
                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .show();
                // Returning true consumes the long press, so the item click does not fire as well.
                return true;
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onTextChanged fires on each edit, so every keystroke runs a new database query.
                showList();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        findViewById(R.id.add_fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no diary_id extra, so showDiary treats this as a new diary.
                startActivity(new Intent(dlist.this, showDiary.class));
            }
        });

        // The extra defaults to 0, so only an explicit 1 starts the purchase.
        if (getIntent().getIntExtra("showBilling", 0) == 1)
            showBilling();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate and on return from showDiary or pref, so new and
        // edited diaries show up.
        reload();
    }

    /** The list and the calendar, after a diary is added, changed or deleted. */
    void reload() {
        // The fragment is looked up by the tag callist; if no fragment has that tag, the cast
        // result is null and the load call throws.
        showList();
        ((fragmentCallist) getSupportFragmentManager().findFragmentByTag("callist")).load();
    }

    /** The list, filtered by the search field; the calendar marks every diary whatever it holds. */
    void showList() {
        String search = etSearch.getText().toString();
        // An empty field uses the unfiltered query instead of searching for "".
        adapter.changeData(search.isEmpty() ? db.diaries() : db.diaries(search));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dlist, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.act_pref) {
            startActivity(new Intent(this, pref.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showBilling() {
        // The activity itself is the purchases listener, so purchase results arrive in
        // onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A setup result other than OK ends the flow quietly, and nothing retries.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
                    return;
                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                        .setProductList(List.of(QueryProductDetailsParams.Product.newBuilder()
                                .setProductId("pro")
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build()))
                        .build();
                mBillingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult result, List<ProductDetails> details) {
                        // Nothing is launched if the query fails or returns no product; otherwise
                        // only the first details, those for "pro", are used.
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || details.isEmpty())
                            return;
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(List.of(BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(details.get(0)).build()))
                                .build();
                        mBillingClient.launchBillingFlow(dlist.this, flowParams);
                    }
                });
            }

            // A dropped connection is not restored, and showBilling runs only from onCreate.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    }
}
