/*
 * Callbacks only record their arguments in Engine; no native code runs.
 */
package stubs.engine;

import com.calvotor.sonic.transformed.AppPurchasePlatform;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in: the native engine's side of AppPurchasePlatform's callbacks, recorded by {@link Engine}. */
@Implements(AppPurchasePlatform.class)
public class ShadowAppPurchasePlatform {

    @Implementation
    protected void OnPurchaseItem(int response, String product, int userData) {
        Engine.receive("OnPurchaseItem", response, product, userData);
    }

    @Implementation
    protected void OnUpdateProducts(boolean success, String[] products, int userData) {
        Engine.receive("OnUpdateProducts", success, products, userData);
    }
}
