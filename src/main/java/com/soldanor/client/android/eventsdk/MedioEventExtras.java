/*
 * Builds positional lists of strings for several customer event types and logs them through
 * EventAPI. Each log method converts every argument to a string, turns null into "", and appends
 * the values in a fixed order, so a value's position identifies its field, and reordering the
 * appends changes the logged record. Instance state is a small property map holding the campaign,
 * the acquisition channel and the purchase-cart id. Setting a campaign or channel also logs a
 * generic customer event, and the cart id set by openPurchaseCart is appended to each purchase
 * event until closePurchaseCart clears it. The device-id and ad-network-id methods log through
 * logDssEvent, and the others through logEventInternal.
 */
package com.soldanor.client.android.eventsdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/** Extra customer events and purchase cart state for the event SDK. */
public class MedioEventExtras {
    
    /**
     * Holds the values under the keys "Campaign", "AcquisitionChannel" and "PurchaseCartId". A key
     * is absent rather than mapped to null when its value is cleared.
     */
    private final HashMap<String, String> properties = new HashMap<String, String>();
    
    // Not instantiable outside this package.
    MedioEventExtras() {
    }

    /**
     * A null argument removes the stored campaign and logs nothing. A non-null value is stored,
     * and a two-element event ["SetCampaign", value] is logged each time, including when the same
     * value is set again.
     */
    public void setCampaign(final String campaign_) {
        if (campaign_ == null) {
            properties.remove("Campaign");
        } else {
            properties.put("Campaign", campaign_);
            
            ArrayList<String> params = new ArrayList<String>();
            
            params.add(String.format("%s", "SetCampaign"));
            params.add(String.format("%s", campaign_ == null ? "" : campaign_));
            // The null third argument means this event carries no extra key/value map.
            EventAPI.logEventInternal("medio.sdk.GenericCustomerEvent.1", params, null);
        }
    }

    /**
     * Returns the last non-null campaign set, or null if none was set or it was cleared.
     */
    public String getCampaign() {
        return properties.get("Campaign");
    }

    /**
     * Works like setCampaign: null clears the stored value without logging, and a non-null value
     * is stored and logged as ["SetAcquisitionChannel", value].
     */
    public void setAcquisitionChannel(final String acquisitionChannel_) {
        if (acquisitionChannel_ == null) {
            properties.remove("AcquisitionChannel");
        } else {
            properties.put("AcquisitionChannel", acquisitionChannel_);
            
            ArrayList<String> params = new ArrayList<String>();
            
            params.add(String.format("%s", "SetAcquisitionChannel"));
            params.add(String.format("%s", acquisitionChannel_ == null ? "" : acquisitionChannel_));
            EventAPI.logEventInternal("medio.sdk.GenericCustomerEvent.1", params, null);
        }
    }

    public String getAcquisitionChannel() {
        return properties.get("AcquisitionChannel");
    }
    
    /**
     * Private, so the cart id changes only through openPurchaseCart and closePurchaseCart. Null
     * removes the key, which makes purchase events log "" in the cart position.
     */
    private void setPurchaseCartId(final String purchaseCartId_) {
        if (purchaseCartId_ == null) {
            properties.remove("PurchaseCartId");
        } else {
            properties.put("PurchaseCartId", purchaseCartId_);
        }
    }

    /**
     * Each call replaces any cart id already held with a new random UUID string, so purchases
     * logged before and after the call carry different ids.
     */
    public void openPurchaseCart() {
        setPurchaseCartId(UUID.randomUUID().toString());
    }

    public void closePurchaseCart() {
        setPurchaseCartId(null);
    }

    /**
     * Logs 13 positional values in this order: item id, unit price, currency, virtual-currency
     * flag, quantity, item type, category tag, country, store, referrer, gift flag, recipient and
     * cart id. Returns the result of logEventInternal, with values_ passed through as the extra
     * map.
     */
    public boolean logPurchaseEvent(
            final String itemId_,
            final double unitPrice_,
            final String currency_,
            final boolean isCurrencyVirtual_,
            final int quantity_,
            final LogPurchaseOptions extras_,
            final Map<String, String> values_) {

        ArrayList<String> params = new ArrayList<String>();

        // For a String argument, "%s" yields the text unchanged, so the only effect here is the
        // null-to-"" substitution.
        String itemId_Str = String.format("%s", itemId_ == null ? "" : itemId_);
        params.add(itemId_Str);
        // "%f" gives six decimal places, so 1.99 becomes "1.990000". The decimal separator follows
        // US usage, a point in every locale.
        String unitPrice_Str = String.format(Locale.US, "%f", unitPrice_);
        params.add(unitPrice_Str);
        String currency_Str = String.format("%s", currency_ == null ? "" : currency_);
        params.add(currency_Str);
        // The flag is logged as the literal "true" or "false".
        String isCurrencyVirtual_Str = String.format("%s", isCurrencyVirtual_ ? "true": "false");
        params.add(isCurrencyVirtual_Str);
        // With Locale.US and "%d", 3 becomes "3" and -2 becomes "-2", with no grouping separators.
        String quantity_Str = String.format(Locale.US, "%d", quantity_);
        params.add(quantity_Str);
        // Each optional field falls back to "" both when no options object is given and when the
        // object's getter returns null.
        String itemType_Str = extras_ == null ? "" : extras_.getItemType();
        itemType_Str = itemType_Str == null ? "" : itemType_Str;
        params.add(itemType_Str);
        String itemCategoryTag_Str = extras_ == null ? "" : extras_.getItemCategoryTag();
        itemCategoryTag_Str = itemCategoryTag_Str == null ? "" : itemCategoryTag_Str;
        params.add(itemCategoryTag_Str);
        // Country, store, gift flag and recipient take no input and are always logged as "", so
        // the fields after them keep their positions.
        String country_Str = "";
        params.add(country_Str);
        String store_Str = "";
        params.add(store_Str);
        String referrer_Str = extras_ == null ? "" : extras_.getReferrer();
        referrer_Str = referrer_Str == null ? "" : referrer_Str;
        params.add(referrer_Str);
        String isGift_Str = "";
        params.add(isGift_Str);
        String recipient_Str = "";
        params.add(recipient_Str);

        // The id from openPurchaseCart, or "" when no cart is open.
        String purchaseCartId_Str = properties.get("PurchaseCartId");
        purchaseCartId_Str = purchaseCartId_Str == null ? "" : purchaseCartId_Str;
        params.add(purchaseCartId_Str);

        return EventAPI.logEventInternal("medio.sdk.Purchase.1", params,
                values_);
    }

    /**
     * Values intended for LogPurchaseOptions.setItemType; logPurchaseEvent logs any string given
     * and does not check it against these.
     */
    public final static String PurchaseItemType_Consumable = "m.Consumable";
    public final static String PurchaseItemType_NonConsumable = "m.NonConsumable";
    public final static String PurchaseItemType_Merchandise = "m.Merchandise";
    public final static String PurchaseItemType_VirtualCurrency = "m.vCurrency";

    /**
     * Optional purchase fields. Each field starts as null, and logPurchaseEvent logs an unset
     * field as "".
     */
    public static class LogPurchaseOptions {
        public String getItemType() {
            return itemType;
        }

        /**
         * @param itemType_ The type of item, e.g. one of the MedioEventExtras.PurchaseItemType_ constants.
         */
        public void setItemType(String itemType_) {
            this.itemType = itemType_;
        }

        public String getItemCategoryTag() {
            return itemCategoryTag;
        }

        public void setItemCategoryTag(String itemCategoryTag_) {
            this.itemCategoryTag = itemCategoryTag_;
        }

        public String getReferrer() {
            return referrer;
        }

        public void setReferrer(String referrer_) {
            this.referrer = referrer_;
        }

        private String itemType;
        private String itemCategoryTag;
        private String referrer;
    }

    /**
     * Three-letter currency codes for the currency argument of logPurchaseEvent or logEarnEvent;
     * the argument is logged as given and is not checked against this list.
     */
    public final static String Currency_AED = "AED";
    public final static String Currency_AFN = "AFN";
    public final static String Currency_ALL = "ALL";
    public final static String Currency_AMD = "AMD";
    public final static String Currency_ANG = "ANG";
    public final static String Currency_AOA = "AOA";
    public final static String Currency_ARS = "ARS";
    public final static String Currency_AUD = "AUD";
    public final static String Currency_AWG = "AWG";
    public final static String Currency_AZN = "AZN";
    public final static String Currency_BAM = "BAM";
    public final static String Currency_BBD = "BBD";
    public final static String Currency_BDT = "BDT";
    public final static String Currency_BGN = "BGN";
    public final static String Currency_BHD = "BHD";
    public final static String Currency_BIF = "BIF";
    public final static String Currency_BMD = "BMD";
    public final static String Currency_BND = "BND";
    public final static String Currency_BOB = "BOB";
    public final static String Currency_BOV = "BOV";
    public final static String Currency_BRL = "BRL";
    public final static String Currency_BSD = "BSD";
    public final static String Currency_BTN = "BTN";
    public final static String Currency_BWP = "BWP";
    public final static String Currency_BYR = "BYR";
    public final static String Currency_BZD = "BZD";
    public final static String Currency_CAD = "CAD";
    public final static String Currency_CDF = "CDF";
    public final static String Currency_CHE = "CHE";
    public final static String Currency_CHF = "CHF";
    public final static String Currency_CHW = "CHW";
    public final static String Currency_CLF = "CLF";
    public final static String Currency_CLP = "CLP";
    public final static String Currency_CNY = "CNY";
    public final static String Currency_COP = "COP";
    public final static String Currency_COU = "COU";
    public final static String Currency_CRC = "CRC";
    public final static String Currency_CUC = "CUC";
    public final static String Currency_CUP = "CUP";
    public final static String Currency_CVE = "CVE";
    public final static String Currency_CZK = "CZK";
    public final static String Currency_DJF = "DJF";
    public final static String Currency_DKK = "DKK";
    public final static String Currency_DOP = "DOP";
    public final static String Currency_DZD = "DZD";
    public final static String Currency_EGP = "EGP";
    public final static String Currency_ERN = "ERN";
    public final static String Currency_ETB = "ETB";
    public final static String Currency_EUR = "EUR";
    public final static String Currency_FJD = "FJD";
    public final static String Currency_FKP = "FKP";
    public final static String Currency_GBP = "GBP";
    public final static String Currency_GEL = "GEL";
    public final static String Currency_GHS = "GHS";
    public final static String Currency_GIP = "GIP";
    public final static String Currency_GMD = "GMD";
    public final static String Currency_GNF = "GNF";
    public final static String Currency_GTQ = "GTQ";
    public final static String Currency_GYD = "GYD";
    public final static String Currency_HKD = "HKD";
    public final static String Currency_HNL = "HNL";
    public final static String Currency_HRK = "HRK";
    public final static String Currency_HTG = "HTG";
    public final static String Currency_HUF = "HUF";
    public final static String Currency_IDR = "IDR";
    public final static String Currency_ILS = "ILS";
    public final static String Currency_INR = "INR";
    public final static String Currency_IQD = "IQD";
    public final static String Currency_IRR = "IRR";
    public final static String Currency_ISK = "ISK";
    public final static String Currency_JMD = "JMD";
    public final static String Currency_JOD = "JOD";
    public final static String Currency_JPY = "JPY";
    public final static String Currency_KES = "KES";
    public final static String Currency_KGS = "KGS";
    public final static String Currency_KHR = "KHR";
    public final static String Currency_KMF = "KMF";
    public final static String Currency_KPW = "KPW";
    public final static String Currency_KRW = "KRW";
    public final static String Currency_KWD = "KWD";
    public final static String Currency_KYD = "KYD";
    public final static String Currency_KZT = "KZT";
    public final static String Currency_LAK = "LAK";
    public final static String Currency_LBP = "LBP";
    public final static String Currency_LKR = "LKR";
    public final static String Currency_LRD = "LRD";
    public final static String Currency_LSL = "LSL";
    public final static String Currency_LTL = "LTL";
    public final static String Currency_LVL = "LVL";
    public final static String Currency_LYD = "LYD";
    public final static String Currency_MAD = "MAD";
    public final static String Currency_MDL = "MDL";
    public final static String Currency_MGA = "MGA";
    public final static String Currency_MKD = "MKD";
    public final static String Currency_MMK = "MMK";
    public final static String Currency_MNT = "MNT";
    public final static String Currency_MOP = "MOP";
    public final static String Currency_MRO = "MRO";
    public final static String Currency_MUR = "MUR";
    public final static String Currency_MVR = "MVR";
    public final static String Currency_MWK = "MWK";
    public final static String Currency_MXN = "MXN";
    public final static String Currency_MXV = "MXV";
    public final static String Currency_MYR = "MYR";
    public final static String Currency_MZN = "MZN";
    public final static String Currency_NAD = "NAD";
    public final static String Currency_NGN = "NGN";
    public final static String Currency_NIO = "NIO";
    public final static String Currency_NOK = "NOK";
    public final static String Currency_NPR = "NPR";
    public final static String Currency_NZD = "NZD";
    public final static String Currency_OMR = "OMR";
    public final static String Currency_PAB = "PAB";
    public final static String Currency_PEN = "PEN";
    public final static String Currency_PGK = "PGK";
    public final static String Currency_PHP = "PHP";
    public final static String Currency_PKR = "PKR";
    public final static String Currency_PLN = "PLN";
    public final static String Currency_PYG = "PYG";
    public final static String Currency_QAR = "QAR";
    public final static String Currency_RON = "RON";
    public final static String Currency_RSD = "RSD";
    public final static String Currency_RUB = "RUB";
    public final static String Currency_RWF = "RWF";
    public final static String Currency_SAR = "SAR";
    public final static String Currency_SBD = "SBD";
    public final static String Currency_SCR = "SCR";
    public final static String Currency_SDG = "SDG";
    public final static String Currency_SEK = "SEK";
    public final static String Currency_SGD = "SGD";
    public final static String Currency_SHP = "SHP";
    public final static String Currency_SLL = "SLL";
    public final static String Currency_SOS = "SOS";
    public final static String Currency_SRD = "SRD";
    public final static String Currency_SSP = "SSP";
    public final static String Currency_STD = "STD";
    public final static String Currency_SVC = "SVC";
    public final static String Currency_SYP = "SYP";
    public final static String Currency_SZL = "SZL";
    public final static String Currency_THB = "THB";
    public final static String Currency_TJS = "TJS";
    public final static String Currency_TMT = "TMT";
    public final static String Currency_TND = "TND";
    public final static String Currency_TOP = "TOP";
    public final static String Currency_TRY = "TRY";
    public final static String Currency_TTD = "TTD";
    public final static String Currency_TWD = "TWD";
    public final static String Currency_TZS = "TZS";
    public final static String Currency_UAH = "UAH";
    public final static String Currency_UGX = "UGX";
    public final static String Currency_USD = "USD";
    public final static String Currency_USN = "USN";
    public final static String Currency_USS = "USS";
    public final static String Currency_UYI = "UYI";
    public final static String Currency_UYU = "UYU";
    public final static String Currency_UZS = "UZS";
    public final static String Currency_VEF = "VEF";
    public final static String Currency_VND = "VND";
    public final static String Currency_VUV = "VUV";
    public final static String Currency_WST = "WST";
    public final static String Currency_XAF = "XAF";
    public final static String Currency_XAG = "XAG";
    public final static String Currency_XAU = "XAU";
    public final static String Currency_XBB = "XBB";
    public final static String Currency_XBC = "XBC";
    public final static String Currency_XBD = "XBD";
    public final static String Currency_XCD = "XCD";
    public final static String Currency_XDR = "XDR";
    public final static String Currency_XFU = "XFU";
    public final static String Currency_XOF = "XOF";
    public final static String Currency_XPD = "XPD";
    public final static String Currency_XPF = "XPF";
    public final static String Currency_XPT = "XPT";
    public final static String Currency_XSU = "XSU";
    public final static String Currency_XTS = "XTS";
    public final static String Currency_XUA = "XUA";
    public final static String Currency_XXX = "XXX";
    public final static String Currency_YER = "YER";
    public final static String Currency_ZAR = "ZAR";
    public final static String Currency_ZMK = "ZMK";
    public final static String Currency_ZWL = "ZWL";

    /**
     * Logs four values: amount, currency, earn id and earn type. The amount uses "%f" with
     * Locale.US, so 250 becomes "250.000000". Missing currency or options fields are logged as "".
     * Returns the result of logEventInternal.
     */
    public boolean logEarnEvent(double earnAmount_, String currency_, LogEarnOptions extras_, Map<String, String> values_) {
        ArrayList<String> params = new ArrayList<String>();
        String earnAmount_Str = String.format(Locale.US, "%f", earnAmount_);
        params.add(earnAmount_Str);
        String currency_Str = String.format("%s", currency_ == null ? "" : currency_);
        params.add(currency_Str);
        String earnId_Str = extras_ == null ? "" : extras_.getEarnId();
        earnId_Str = earnId_Str == null ? "" : earnId_Str;
        params.add(earnId_Str);
        String earnType_Str = extras_ == null ? "" : extras_.getEarnType();
        earnType_Str = earnType_Str == null ? "" : earnType_Str;
        params.add(earnType_Str);
        return EventAPI.logEventInternal("medio.sdk.Earn.1", params, values_);
    }

    /**
     * Optional earn fields; an unset field is logged as "" by logEarnEvent.
     */
    public static class LogEarnOptions {
        public String getEarnId() {
            return earnId;
        }

        public void setEarnId(String earnId_) {
            this.earnId = earnId_;
        }

        public String getEarnType() {
            return earnType;
        }

        public void setEarnType(String earnType_) {
            this.earnType = earnType_;
        }

        private String earnId;
        private String earnType;
    }

    /**
     * Logs eight values through logDssEvent, in this order: odin_, an empty string, android id,
     * MAC address, the two ios6 identifiers, IMEI and serial. Every null argument or options field
     * becomes "". No extra map is sent.
     */
    static boolean logAuxDeviceIdEvent(String odin_, String openUdid_, String macAddress_, AuxDeviceIdOptions extras_) {
        ArrayList<String> params = new ArrayList<String>();
        String odin_Str = String.format("%s", odin_ == null ? "" : odin_);
        params.add(odin_Str);
        String openUdid_Str = String.format("%s", "");
        params.add(openUdid_Str);
        String androidId_Str = extras_ == null ? "" : extras_.getAndroidId();
        androidId_Str = androidId_Str == null ? "" : androidId_Str;
        params.add(androidId_Str);
        String macAddress_Str = String.format("%s", macAddress_ == null ? "" : macAddress_);
        params.add(macAddress_Str);
        String ios6IdentifierForAdvertising_Str = extras_ == null ? "" : extras_.getIos6IdentifierForAdvertising();
        ios6IdentifierForAdvertising_Str = ios6IdentifierForAdvertising_Str == null ? "" : ios6IdentifierForAdvertising_Str;
        params.add(ios6IdentifierForAdvertising_Str);
        String ios6IdentifierForVendor_Str = extras_ == null ? "" : extras_.getIos6IdentifierForVendor();
        ios6IdentifierForVendor_Str = ios6IdentifierForVendor_Str == null ? "" : ios6IdentifierForVendor_Str;
        params.add(ios6IdentifierForVendor_Str);
        String deviceImei_Str = extras_ == null ? "" : extras_.getDeviceImei();
        deviceImei_Str = deviceImei_Str == null ? "" : deviceImei_Str;
        params.add(deviceImei_Str);
        String deviceSerial_Str = extras_ == null ? "" : extras_.getDeviceSerial();
        deviceSerial_Str = deviceSerial_Str == null ? "" : deviceSerial_Str;
        params.add(deviceSerial_Str);
        return EventAPI.logDssEvent("medio.sdk.AuxDeviceId.1", params, null);
    }

    /**
     * Holder for the optional fields read by logAuxDeviceIdEvent. Fields that have no setter in
     * this class keep their initial null and are logged as "".
     */
    static final class AuxDeviceIdOptions {

        public final String getAndroidId() {
            return androidId;
        }

        public final void setAndroidId(String androidId_) {
            this.androidId = androidId_;
        }

        public final String getIos6IdentifierForAdvertising() {
            return ios6IdentifierForAdvertising;
        }

        public final String getIos6IdentifierForVendor() {
            return ios6IdentifierForVendor;
        }

        public final String getDeviceImei() {
            return deviceImei;
        }

        public final void setDeviceImei(String deviceImei_) {
            this.deviceImei = deviceImei_;
        }

        public final String getDeviceSerial() {
            return deviceSerial;
        }

        public final void setDeviceSerial(String deviceSerial_) {
            this.deviceSerial = deviceSerial_;
        }
        
        private String androidId;
        private String ios6IdentifierForAdvertising;
        private String ios6IdentifierForVendor;
        private String deviceImei;
        private String deviceSerial;
    }

    /**
     * Logs two values, the network name and the id value, through logDssEvent; null becomes "".
     */
    static boolean logAdNetworkIdEvent(String networkName_, String idValue_) {
        ArrayList<String> params = new ArrayList<String>();
        String networkName_Str = String.format("%s", networkName_ == null ? "" : networkName_);
        params.add(networkName_Str);
        String idValue_Str = String.format("%s", idValue_ == null ? "" : idValue_);
        params.add(idValue_Str);

        return EventAPI.logDssEvent("medio.sdk.AdNetworkId.1", params, null);
    }

    /**
     * Logs five values through logEventInternal with no extra map: item id, item type, request id,
     * presentation and placement id. A null argument, a null options object or a null option field
     * each becomes "".
     */
    static boolean logItemImpressionEvent(
    	String itemId_, String itemType_, String requestId_, ItemImpressionOptions options_) {
        ArrayList<String> params = new ArrayList<String>();
        String itemId_Str = String.format("%s", itemId_ == null ? "" : itemId_);
        params.add(itemId_Str);

        String itemType_Str = String.format("%s", itemType_ == null ? "" : itemType_);
        params.add(itemType_Str);

        String requestId_Str = String.format("%s", requestId_ == null ? "" : requestId_);
        params.add(requestId_Str);

        String presentation_Str = options_ == null ? "" : options_.getPresentation();
        presentation_Str = presentation_Str == null ? "" : presentation_Str;
        params.add(presentation_Str);

        String placementId_Str = options_ == null ? "" : options_.getPlacementId();
        placementId_Str = placementId_Str == null ? "" : placementId_Str;
        params.add(placementId_Str);
        
        return EventAPI.logEventInternal("medio.sdk.ItemImpression.1", params, null);
    }

    /**
     * Optional impression fields read by logItemImpressionEvent; an unset field is logged as "".
     */
    static final class ItemImpressionOptions {

        public final String getPresentation() {
            return presentation;
        }

        public final void setPresentation(String presentation_) {
            this.presentation = presentation_;
        }

        public final String getPlacementId() {
            return placementId;
        }

        public final void setPlacementId(String placementId_) {
            this.placementId = placementId_;
        }
        
        private String presentation;
        private String placementId;
    }
}
