/*
 * Wraps in-app billing through IabHelper for native code. Initialise creates the helper and starts
 * its setup, RequestProductData queries the inventory for given product IDs, and RequestPurchase
 * and RequestConsumePurchase start purchase or consume flows. Results go back through the native
 * methods OnUpdateProducts and OnPurchaseItem, along with the caller's user_data integer. Owned
 * and bought items are also reported through PlayhavenTrackIAP. mStatus tracks the current step,
 * and the listeners set it back to Ready. GetProductCost and RequestConsumePurchase read
 * mInventory, so RequestProductData must succeed first.
 */
package com.calvotor.sonic.transformed;

import android.app.NativeActivity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.Valdador.util.GooglePurchase;
import com.Valdador.util.IabHelper;
import com.Valdador.util.IabResult;
import com.Valdador.util.Inventory;
import com.Valdador.util.SkuDetails;
import com.playhaven.android.data.Purchase;
import com.playhaven.android.req.PurchaseTrackingRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;

//--------------------------------------------------------
//--------------------------------------------------------
public class AppPurchasePlatform {

	//--------------------------------------------------------
	//--------------------------------------------------------
	public enum STATUS {
		/* 0 */ Invalid,
		/* 1 */ Unavailable,
		/* 2 */ Initialising,
		/* 3 */ Error,
		/* 4 */ Ready,
		/* 5 */ RequestingProducts,
		/* 6 */ Purchasing,
		/* 7 */ Consuming,
	}

	// The helper object
    public static IabHelper mHelper = null;

    // Product IDs
    private List<String> mProductIDs;
    // Inventory from query
    private Inventory mInventory;
    // Purcahse update callback
    private int mPurcahseCallback;

    /**
     * Kept from Initialise so PlayhavenTrackIAP can send its request; tracking needs Initialise to
     * have run.
     */
    private Context mContext;

    // Current status
    private STATUS mStatus = STATUS.Invalid;	
	/**
	 * Set only by a successful setup and never cleared, so unlike IsReady it stays true while a
	 * request is in progress.
	 */
	private boolean mAvailable = false;
    public void Initialise(Context context)
    {   
    	mContext 	= context;
    	// Stays Initialising until the setup listener below reports back.
    	mStatus = STATUS.Initialising;
    	
    	try
    	{
	        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";


	        mHelper = new IabHelper(context, base64EncodedPublicKey);

	        // enable debug logging (for a production application, you should set this to false).
	        mHelper.enableDebugLogging(true, "IabHelper");
	
	        // The listener sets Ready and mAvailable on success, or Unavailable on failure.
	        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	            public void onIabSetupFinished(IabResult result) {
	   
	            	if (!result.isSuccess()) {
	            		mStatus = STATUS.Unavailable;
	                    Log.v("SumoIAP", "In-app Billing setup failed: " + result);
	                } else {
	                	mStatus = STATUS.Ready;
	                	mAvailable = true;
                        Log.v("SumoIAP", "In-app Billing is set up OK");
	                }
	                
	            }     	
	        });  
    	}
    	catch(Exception ex)
    	{
    		// An exception while building the helper or starting setup leaves billing Unavailable
    		// with mAvailable false.
    		mStatus = STATUS.Unavailable;
            Log.v("SumoIAP", "Error Initialising: " + ex.getMessage());        		
    	} 
    }
	//--------------------------------------------------------
	//--------------------------------------------------------
	public boolean IsAvailable()
	{
		return mAvailable;
	}
	//--------------------------------------------------------
	//--------------------------------------------------------
	public boolean IsReady()
	{
		return (mStatus == STATUS.Ready);
	}
	//--------------------------------------------------------
	//--------------------------------------------------------
	public boolean IsRequestingProducts()
	{
		return (mStatus == STATUS.RequestingProducts);
	}	
	//--------------------------------------------------------
	//--------------------------------------------------------
	public boolean IsInitialising()
	{
		return (mStatus == STATUS.Initialising);
	}
	//--------------------------------------------------------
	//--------------------------------------------------------
	public boolean IsPurchasing()
	{
		return (mStatus == STATUS.Purchasing);
	}
	//--------------------------------------------------------
	//--------------------------------------------------------
	public void RequestProductData(String[] product_names, NativeActivity activity, int user_data)
	{
		Log.v("SumoIAP","RequestProductData : " + mStatus + " : UserData : " + user_data);
		// Calls made in any state other than Ready are ignored, and OnUpdateProducts is not called
		// for them.
		if(mStatus == STATUS.Ready)
		{
        	mStatus = STATUS.RequestingProducts;
        	try
        	{
	        	mProductIDs = new Vector<String>();
	        	for(String item:product_names)
	        	{
	        		mProductIDs.add(item);
	        	}

	        	// The result replaces mInventory, which GetProductCost and RequestConsumePurchase
	        	// read later.
	        	mInventory = mHelper.queryInventory(true,mProductIDs);
	            List<GooglePurchase> items_to_purchase = new ArrayList<GooglePurchase>();  
	            List<String> SKUNames = new ArrayList<String>();
	            // collect known SKUs and report items that are already owned.
	            for (String item :mProductIDs) {
	            	// Only IDs with store details reach SKUNames: asking for "a" and "b" with
	            	// details only for "a" reports just "a".
	            	if(mInventory.hasDetails(item))
	            	{
	            		SKUNames.add(item);
	            	}	            	
	                GooglePurchase purchased_item = mInventory.getPurchase(item);
	                // verifyDeveloperPayload returns true, so every owned item found here is
	                // reported.
	                if (purchased_item != null && verifyDeveloperPayload(purchased_item)) {
	                	items_to_purchase.add(purchased_item);
	                	// Each owned item goes to native code with response 7 and to the tracker
	                	// as Owned.
	                	OnPurchaseItem(7,purchased_item.getSku(),user_data);
	                	PlayhavenTrackIAP(purchased_item,Purchase.Result.Owned);
	                }
	            }
	           
	            Log.v("SumoIAP",  "Inventory : " + items_to_purchase);
	            if (items_to_purchase.size() > 0) {
	            	
	            } else {
	            	mStatus = STATUS.Ready;
	            }
	            mStatus = STATUS.Ready;
	            // Reports success with the known SKU names, under the same user_data the caller
	            // passed in.
	            OnUpdateProducts(true,SKUNames.toArray(new String[SKUNames.size()]),user_data);
        	}
        	catch(Exception ex)
        	{
        		// While the status stays Error, later RequestProductData calls are ignored by the
        		// Ready check.
        		mStatus = STATUS.Error;
        		Log.v("SumoIAP","RequestProductData:  " + ex.getMessage());  
        		// The failure report carries a one-element array whose entry is null.
        		OnUpdateProducts(false,new String[1],user_data);
        	}
		}
	}
	//--------------------------------------------------------
	//--------------------------------------------------------
	public String GetProductCost(String product)
	{
		// Returned unchanged when the product has no details in the inventory.
		String cost = "0.00";
		if(mInventory.hasDetails(product))
		{
		    SkuDetails details = mInventory.getSkuDetails(product);
		    Log.v("SumoIAP",details.getPrice());
		    cost = details.getPrice();
		}
		return cost;
	}
	//--------------------------------------------------------
	//--------------------------------------------------------
    public void RequestPurchase(String product,NativeActivity activity, int user_data)
    {
    	// No status check is made; user_data is stored so the purchase listener can pass it back
    	// to native code.
    	mStatus = STATUS.Purchasing;
    	mPurcahseCallback = user_data;
        mHelper.launchPurchaseFlow(activity, product, user_data,
        		mPurchaseFinishedListener, "");
    }
	//--------------------------------------------------------
	//--------------------------------------------------------
    public void RequestConsumePurchase(String product, NativeActivity activity, int user_data)
    {
    	// Nothing happens, and no callback fires, unless the product has details and an owned
    	// purchase.
    	if(mInventory.hasDetails(product))
    	{
    		GooglePurchase purchased_item = mInventory.getPurchase(product);            
    		if(purchased_item != null)
    		{
    	    	mStatus = STATUS.Consuming;
    	    	mPurcahseCallback = user_data;
    			// The consume listener only logs and resets the status; it does not call
    			// OnPurchaseItem.
    			mHelper.consumeAsync(purchased_item, mConsumedFinishedListener);    			
    		}    		
    	}
    }
    //--------------------------------------------------------
    boolean verifyDeveloperPayload(GooglePurchase p) {
        // Accepts every purchase by returning true.
        String payload = p.getDeveloperPayload();
		return true;
    }
    //--------------------------------------------------------
    // Callback when consuming multiple items is finished
    IabHelper.OnConsumeMultiFinishedListener mConsumedMultiFinishedListener
            = new IabHelper.OnConsumeMultiFinishedListener() {
        // purchases and results are paired by index, and every pair, failed or not, is reported
        // with its response code and tracked as Bought.
        public void onConsumeMultiFinished(List<GooglePurchase> purchases, List<IabResult> results) {
        	Log.v("SumoIAP","Consume multi-finished: ");       
            for(int i =0; i < purchases.size(); ++i)
            {     	
            	Log.v("SumoIAP", "Consume finished: " + results.get(i) + ", purchase: "
            			+ purchases.get(i));
            	   
                if (results.get(i).isFailure()) {
                	Log.v("SumoIAP", "Consume failed: " + results.get(i) + ", purchase: "
                			+ purchases.get(i));
                }
                
                OnPurchaseItem(results.get(i).getResponse(),purchases.get(i).getSku(),mPurcahseCallback);   
                PlayhavenTrackIAP(purchases.get(i),Purchase.Result.Bought);
            }
            mStatus = STATUS.Ready;
        }
    };    
    //--------------------------------------------------------
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, GooglePurchase purchase) 
        {
            Log.v("SumoIAP","Purchase finished: " + result + ", purchase: " + purchase);

            // A failed purchase reports a null product name; only successful purchases are
            // tracked.
            if (result.isFailure()) {
                Log.v("SumoIAP","Error purchasing: " + result);
                OnPurchaseItem(result.getResponse(),null,mPurcahseCallback);
            }            
            else
            {
            	OnPurchaseItem(result.getResponse(),purchase.getSku(),mPurcahseCallback);   
                PlayhavenTrackIAP(purchase,Purchase.Result.Bought);
            }
            // Reset after either outcome, so IsPurchasing turns false and new requests can pass
            // the Ready check.
            mStatus = STATUS.Ready;
        }
    };
    //--------------------------------------------------------
    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumedFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(GooglePurchase purchase, IabResult result) {
            Log.v("SumoIAP", "Consume finished: " + result + ", purchase: "
                    + purchase);

            if (result.isFailure()) {
                Log.v("SumoIAP", "Error consuming: " + result);
            }

            // The status returns to Ready whatever the result.
            mStatus = STATUS.Ready;
        }
    };
	//--------------------------------------------------------
    //--------------------------------------------------------
	public boolean IsVIPAccess(Context context)
	{
		// VIP access is granted only when the first install time is earlier than a fixed cutoff.
		boolean allow_vip = false;;
		try 
		{
			PackageInfo pInfo =  context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			
			Date installtime = new Date(pInfo.firstInstallTime);
			
			Log.d("SumoIAP", "Installed: "+ installtime.toString());
					
			// GregorianCalendar counts months from zero, and the cutoff is the start of that day
			// in the default time zone.
			Calendar calendar = new GregorianCalendar(2014,1,28);
			if(installtime.compareTo(calendar.getTime()) < 0)			
			{
				allow_vip = true;
			}
			
			// The last update time is only logged and does not affect the result.
			Date lastUpdate = new Date(pInfo.lastUpdateTime);
			Log.d("SumoIAP", "Updated: "+ lastUpdate.toString());
		}
		catch( PackageManager.NameNotFoundException e) 			
		{
			// If package info is missing, the result stays false.
			e.printStackTrace();
		}	
		return allow_vip;
	}
	//--------------------------------------------------------
    //--------------------------------------------------------
	public void PlayhavenTrackIAP(GooglePurchase purchase,Purchase.Result result)
	{
		// Builds a tracking record from the store purchase, with the store fixed as GooglePlay,
		// and sends it using mContext.
		Purchase tracker_purchase = new Purchase();
		tracker_purchase.setSKU(purchase.getSku());
		tracker_purchase.setStore("GooglePlay");
		tracker_purchase.setOrderId(purchase.getOrderId());
		tracker_purchase.setPayload(purchase.getDeveloperPayload());
		tracker_purchase.setResult(result);
		
		new PurchaseTrackingRequest(tracker_purchase).send(mContext);
	}
    //--------------------------------------------------------
	//--------------------------------------------------------
	//--------------------------------------------------------
	public native void OnPurchaseItem(int response,String product, int user_data);
	/**
	 * Implemented in the loaded native library; on success products holds the known SKU names.
	 */
	public native void OnUpdateProducts(boolean success,String[] products, int user_data);
	//--------------------------------------------------------
	//--------------------------------------------------------

	static
	{
		// Loading the library when the class initialises lets the native callbacks resolve before
		// any billing result arrives.
		System.loadLibrary("JavaToNative_Android_10");
	}
}
