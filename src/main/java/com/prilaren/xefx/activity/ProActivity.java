/*
 * Opens through start (launch only delegates to it), which logs the entry events at once and keeps
 * the unlock events in a static field rather than in the Intent. onCreate highlights the privilege
 * line for the source, wires the three offers to BillingManager and asks for the details of the
 * two subscriptions and the one-time product; both queries report to onSkuDetailsResponse. A
 * purchase result reaches onPurchaseResult, which on success logs and clears the unlock events and
 * then closes through refreshPro if ProManager reports the features unlocked.
 */
package com.prilaren.xefx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.prilaren.xefx.adapter.ProAdAdapter;
import com.prilaren.xefx.analytics.EventTracker;
import com.prilaren.xefx.databinding.ActivityProBinding;
import com.prilaren.xefx.firebase.FirebaseEvent;
import com.prilaren.xefx.util.BillingManager;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.ToastUtil;
import com.ryzenrise.xefx.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The purchase screen. It shows what the source it was opened from unlocks and offers the
 * monthly, yearly and one-time products with the prices the store gives; the unlock events are
 * logged once a purchase succeeds.
 */
public class ProActivity extends AppCompatActivity implements BillingManager.BillingCallback, SkuDetailsResponseListener {
    /**
     * This is the intent key for the source; a missing value reads as 0.
     */
    public static final String EXTRA_SOURCE = "source";
    /** Sources: 1 sticker, 3 sky, 4 text, 7 filter, 8 water flow, 9 effect, 12 template, 15 dispersion. */
    static final String MONTHLY = "com.ryzenrise.xefx.monthly";
    static final String YEARLY = "com.ryzenrise.xefx.yearly";
    static final String ONE_TIME = "com.ryzenrise.xefx.onetime";

    /** The unlock events of the latest start, logged when that purchase succeeds. */
    private static FirebaseEvent[] unlockEvents;

    private ActivityProBinding binding;
    private int source;

    /**
     * The entry events are logged at once, before the screen shows. The unlock argument replaces
     * whatever an earlier start left, even when it is null.
     */
    public static void start(Activity activity, int source, FirebaseEvent[] enterEvents, FirebaseEvent[] unlock) {
        log(enterEvents);
        unlockEvents = unlock;
        Intent intent = new Intent(activity, ProActivity.class);
        intent.putExtra(EXTRA_SOURCE, source);
        activity.startActivity(intent);
    }

    public static void launch(Activity activity, int source, FirebaseEvent[] enterEvents, FirebaseEvent[] unlock) {
        start(activity, source, enterEvents, unlock);
    }

    private static void log(FirebaseEvent[] events) {
        // Null arrays and null entries are skipped.
        if (events == null) return;
        for (FirebaseEvent event : events) {
            if (event != null) EventTracker.logEvent(event.category, event.event);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityProBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // A missing extra gives 0, which privilegeOf maps to the effects line.
        source = getIntent().getIntExtra(EXTRA_SOURCE, 0);

        binding.ivClose.setOnClickListener(v -> finish());
        binding.adVideoLayout.setVisibility(View.GONE);
        ProAdAdapter adAdapter = new ProAdAdapter();
        adAdapter.addAd(R.drawable.p6_pro_ad_1, getString(R.string.pro_privilege_sky));
        adAdapter.addAd(R.drawable.p6_pro_ad_2, getString(R.string.pro_privilege_effects));
        adAdapter.addAd(R.drawable.p6_pro_ad_3, getString(R.string.pro_privilege_sticker));
        binding.rvImages.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        binding.rvImages.setAdapter(adAdapter);
        highlight(privilegeOf(source));

        binding.llMonthly.setOnClickListener(v -> BillingManager.getInstance().purchaseSubscription(this, MONTHLY, this));
        binding.llYearly.setOnClickListener(v -> BillingManager.getInstance().purchaseSubscription(this, YEARLY, this));
        binding.llOneTime.setOnClickListener(v -> BillingManager.getInstance().purchase(this, ONE_TIME, this));
        // Subscriptions and in-app products are separate store types, so they are queried
        // separately. Each response fills the tip lines only for the SKUs it returns.
        BillingManager.getInstance().querySkuDetails(BillingClient.SkuType.SUBS, Arrays.asList(MONTHLY, YEARLY), this);
        BillingManager.getInstance().querySkuDetails(BillingClient.SkuType.INAPP, Collections.singletonList(ONE_TIME), this);
        // Because this check runs at once, a user who is already unlocked gets RESULT_OK and the
        // screen closes straight away.
        refreshPro();
    }

    /** The privilege line that answers what the user tapped. */
    private TextView privilegeOf(int source) {
        // Only 1, 3 and 4 have their own line; any other source, such as 7 or 0, highlights the
        // effects line.
        switch (source) {
            case 1:
                return binding.tvPrivilegeSticker;
            case 3:
                return binding.tvPrivilegeSky;
            case 4:
                return binding.tvPrivilegeAnimation;
            default:
                return binding.tvPrivilegeEffects;
        }
    }

    private void highlight(TextView privilege) {
        privilege.setTextColor(getResources().getColor(R.color.p6_accent));
    }

    /** Closes once the store reports the features unlocked. */
    public void refreshPro() {
        if (ProManager.isFeatureUnlocked()) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onPurchaseResult(boolean isSuccess, String errorCode) {
        if (isSuccess) {
            log(unlockEvents);
            // Clearing the field means a later success, in this or another instance, cannot log
            // the same events twice.
            unlockEvents = null;
            refreshPro();
        } else {
            // A null error code falls back to the generic unavailable message.
            ToastUtil.show(errorCode == null ? getString(R.string.pro_unavailable) : errorCode);
        }
    }

    /** Each offer's tip line shows its price. */
    @Override
    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
        // The result code is not read; a null list leaves the tip lines as they were.
        if (details == null) return;
        for (SkuDetails sku : details) {
            // Any SKU that is neither the monthly nor the yearly one lands on the one-time tip.
            TextView tip = MONTHLY.equals(sku.getSku()) ? binding.tvMonthlyTip
                    : YEARLY.equals(sku.getSku()) ? binding.tvYearlyTip : binding.tvOnetimeTip;
            tip.setText(sku.getPrice());
        }
    }

    /**
     * Cancelling leaves the screen open with no message.
     */
    @Override
    public void onPurchaseCancel() {
    }
}
