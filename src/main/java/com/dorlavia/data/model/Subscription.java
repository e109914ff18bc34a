/*
 * Holds a user's subscription details parsed from JSON: plan name, price and currency, storage
 * figures, payment and cancellation state, and expiration, with unknown keys ignored. Jackson
 * fills the annotated private fields directly, and only the plan name is exposed through a getter.
 */
package com.dorlavia.data.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Subscription implements Serializable {
    @JsonProperty("days_left") private long mDaysLeft;
    @JsonProperty("view_time") private long mViewTime;
    @JsonProperty("storage_used_gb") private double mStorageUsedGb;
    @JsonProperty("storage_available_gb") private double mStorageAvailableGb;
    @JsonProperty("storage_gb") private double mStorageGb;
    @JsonProperty("plan_price") private double mPlanPrice;
    @JsonProperty("currency") private String mCurrency;
    @JsonProperty("plan_name") private String mPlanName;
    @JsonProperty("plan_unit") private String mPlanUnit;
    /**
     * Raw storage figures sit beside the GB values; each comes from its own key, and nothing here
     * converts or checks one against the other.
     */
    @JsonProperty("storage") private long mStorage;
    @JsonProperty("storage_used") private long mStorageUsed;
    @JsonProperty("storage_available") private long mStorageAvailable;
    @JsonProperty("is_free") private boolean mIsFree;
    @JsonProperty("subscription_plan") private String mSubscriptionPlan;
    @JsonProperty("subscription_plan_id") private long mSubscriptionPlanId;
    @JsonProperty("subscription_cancelled") private boolean mSubscriptionCancelled;
    @JsonProperty("payment_method") private String mPaymentMethod;
    @JsonProperty("subscription_expiration") private String mSubscriptionExpiration;
    @JsonProperty("transaction_state") private String mTransactionState;

    public String getPlanName() {
        return mPlanName;
    }
}
