/*
 * Stand-in for the app store's billing service (the store app on the device that sells in-app
 * products and keeps the purchases made with them). The real service cannot be had here.
 * It holds a product catalogue that a test fills with addProduct and a run gives in the
 * environment variable BILLING_PRODUCTS ("id:CURRENCY:price" entries separated by commas, e.g.
 * "gem_100:USD:0.99,gem_500:USD:4.99"), and the purchases launched against it. No buyer pays
 * here: a launched purchase ends NOT_PAID (or USER_CANCELED when told with cancelNextPurchase) and
 * stays pending; only a test's own call to markPaid makes a purchase paid (from the buyer it set,
 * before the store answers, or later). Paid purchases not yet consumed are what
 * queryUnconsumedPurchases answers.
 */
package standin.billing;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class BillingStore {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    /** The purchase was made but not paid for; it stays pending. */
    public static final int RESULT_NOT_PAID = 8;

    private static final BillingStore INSTANCE = new BillingStore();

    private final Map<String, Product> products = new LinkedHashMap<>();
    private final Map<String, Purchase> purchases = new LinkedHashMap<>();
    private int purchaseCount;
    private boolean cancelNextPurchase;
    private Buyer buyer;

    private BillingStore() {
        String seed = System.getenv("BILLING_PRODUCTS");
        if (seed != null) {
            for (String entry : seed.split(",")) {
                String[] parts = entry.trim().split(":");
                if (parts.length == 3) {
                    long micros = new BigDecimal(parts[2]).movePointRight(6).longValueExact();
                    addProduct(parts[0], parts[0], parts[1], micros);
                }
            }
        }
    }

    /** Who sits at the store's purchase screen: told of each purchase launched, before the store answers. */
    public interface Buyer {
        void onPurchaseLaunched(Purchase purchase);
    }

    public static BillingStore getInstance() {
        return INSTANCE;
    }

    /** A product on sale. */
    public static final class Product {
        private final String productId;
        private final String title;
        private final String currencyCode;
        private final long priceMicros;

        Product(String productId, String title, String currencyCode, long priceMicros) {
            this.productId = productId;
            this.title = title;
            this.currencyCode = currencyCode;
            this.priceMicros = priceMicros;
        }

        public String getProductId() {
            return productId;
        }

        public String getTitle() {
            return title;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }

        public long getPriceMicros() {
            return priceMicros;
        }

        /** The price as shown to the buyer, e.g. "USD 0.99". */
        public String getFormattedPrice() {
            return String.format(Locale.US, "%s %.2f", currencyCode, priceMicros / 1_000_000.0);
        }
    }

    /** A purchase kept by the store. */
    public static final class Purchase {
        private final String orderId;
        private final String productId;
        private final String purchaseToken;
        private final String developerPayload;
        private final long purchaseTime;
        private boolean paid;
        private boolean consumed;

        Purchase(String orderId, String productId, String purchaseToken, String developerPayload, long purchaseTime) {
            this.orderId = orderId;
            this.productId = productId;
            this.purchaseToken = purchaseToken;
            this.developerPayload = developerPayload;
            this.purchaseTime = purchaseTime;
        }

        public String getProductId() {
            return productId;
        }

        public String getPurchaseToken() {
            return purchaseToken;
        }

        public String getDeveloperPayload() {
            return developerPayload;
        }

        public synchronized boolean isPaid() {
            return paid;
        }

        public synchronized boolean isConsumed() {
            return consumed;
        }

        /** The purchase record as the store sends it (JSON text); purchaseState 0 is paid, 2 pending. */
        public synchronized String getOriginalJson() {
            try {
                JSONObject json = new JSONObject();
                json.put("orderId", orderId);
                json.put("productId", productId);
                json.put("purchaseToken", purchaseToken);
                json.put("developerPayload", developerPayload);
                json.put("purchaseTime", purchaseTime);
                json.put("purchaseState", paid ? 0 : 2);
                return json.toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        /** The store's signature over getOriginalJson: Base64 of its SHA-256 digest. */
        public String getSignature() {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(getOriginalJson().getBytes(StandardCharsets.UTF_8));
                return Base64.getEncoder().encodeToString(digest);
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Outcome of a launched purchase: a result code and the purchase, if one was made. */
    public static final class LaunchResult {
        private final int responseCode;
        private final Purchase purchase;

        LaunchResult(int responseCode, Purchase purchase) {
            this.responseCode = responseCode;
            this.purchase = purchase;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public Purchase getPurchase() {
            return purchase;
        }
    }

    /** Puts a product on sale (or replaces it). */
    public synchronized void addProduct(String productId, String title, String currencyCode, long priceMicros) {
        products.put(productId, new Product(productId, title, currencyCode, priceMicros));
    }

    /** The products on sale among the ids asked for, in the order asked. */
    public synchronized List<Product> queryProducts(List<String> productIds) {
        List<Product> found = new ArrayList<>();
        for (String productId : productIds) {
            Product product = products.get(productId);
            if (product != null) {
                found.add(product);
            }
        }
        return found;
    }

    /** The next launched purchase ends as a user cancel. */
    public synchronized void cancelNextPurchase() {
        cancelNextPurchase = true;
    }

    /** Sets (null: removes) the buyer told of each launched purchase. */
    public synchronized void setBuyer(Buyer buyer) {
        this.buyer = buyer;
    }

    /**
     * Launches a purchase of the product carrying the payload. A product not on sale gives
     * ITEM_UNAVAILABLE; a cancel asked for gives USER_CANCELED and no purchase; otherwise the
     * purchase is kept and the buyer told; the result is OK if it is then paid, else NOT_PAID
     * (the purchase stays pending).
     */
    public synchronized LaunchResult launchPurchase(String productId, String developerPayload) {
        if (!products.containsKey(productId)) {
            return new LaunchResult(RESULT_ITEM_UNAVAILABLE, null);
        }
        if (cancelNextPurchase) {
            cancelNextPurchase = false;
            return new LaunchResult(RESULT_USER_CANCELED, null);
        }
        purchaseCount++;
        String orderId = String.format(Locale.US, "STORE.%04d", purchaseCount);
        String token = "token-" + purchaseCount + "-" + productId;
        Purchase purchase = new Purchase(orderId, productId, token, developerPayload, System.currentTimeMillis());
        purchases.put(token, purchase);
        if (buyer != null) {
            buyer.onPurchaseLaunched(purchase);
        }
        return new LaunchResult(purchase.isPaid() ? RESULT_OK : RESULT_NOT_PAID, purchase);
    }

    /** Marks a pending purchase paid. Only tests call this; nothing in the SDK does. */
    public synchronized boolean markPaid(String purchaseToken) {
        Purchase purchase = purchases.get(purchaseToken);
        if (purchase == null) {
            return false;
        }
        synchronized (purchase) {
            purchase.paid = true;
        }
        return true;
    }

    /** Paid purchases not yet consumed. */
    public synchronized List<Purchase> queryUnconsumedPurchases() {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : purchases.values()) {
            if (purchase.isPaid() && !purchase.isConsumed()) {
                found.add(purchase);
            }
        }
        return found;
    }

    /** Consumes a paid purchase; false when there is no such paid, unconsumed purchase. */
    public synchronized boolean consume(String purchaseToken) {
        Purchase purchase = purchases.get(purchaseToken);
        if (purchase == null) {
            return false;
        }
        synchronized (purchase) {
            if (!purchase.paid || purchase.consumed) {
                return false;
            }
            purchase.consumed = true;
        }
        return true;
    }

    /** Empties the catalogue and the purchases, for a test starting afresh. */
    public synchronized void reset() {
        products.clear();
        purchases.clear();
        purchaseCount = 0;
        cancelNextPurchase = false;
        buyer = null;
    }
}
