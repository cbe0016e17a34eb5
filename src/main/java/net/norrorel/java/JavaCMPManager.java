package net.norrorel.java;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import kotlin.Unit;

import net.norrorel.cm_sdk_android_v3.CMPManager;
import net.norrorel.cm_sdk_android_v3.CMPManagerDelegate;
import net.norrorel.cm_sdk_android_v3.ConsentLayerUIConfig;
import net.norrorel.cm_sdk_android_v3.ConsentStatus;
import net.norrorel.cm_sdk_android_v3.JavaFriendlyResult;
import net.norrorel.cm_sdk_android_v3.OnClickLinkCallback;
import net.norrorel.cm_sdk_android_v3.UrlConfig;
import net.norrorel.cm_sdk_android_v3.UserConsentStatus;

/**
 * Java-friendly wrapper around {@link CMPManager}.
 */
public class JavaCMPManager {

    /**
     * Every public method forwards to this manager. The wrapper keeps no consent state of its own,
     * only the last web view.
     */
    private final CMPManager cmpManager;
    /**
     * Written and read only in setWebView, which stores the view before passing it on.
     */
    private WebView webView;

    /**
     * Private so that instances are made only through getInstance.
     */
    private JavaCMPManager(CMPManager cmpManager) {
        this.cmpManager = cmpManager;
    }


    /**
     * Creates a wrapper around the shared CMPManager instance.
     *
     * @param applicationContext required
     * @param urlConfig required
     * @param uiConfig required
     * @param delegate passed on to the CMPManager.
     * @return instance
     */
    public static JavaCMPManager getInstance(Context applicationContext, UrlConfig urlConfig, ConsentLayerUIConfig uiConfig, CMPManagerDelegate delegate) {
        // Each call returns a new wrapper around whatever manager CMPManager.Companion.getInstance
        // returns. Two wrappers are therefore never the same object, even when their managers are.
        final CMPManager cmpManager = CMPManager.Companion.getInstance(applicationContext, urlConfig, uiConfig, delegate);
        return new JavaCMPManager(cmpManager);
    }

    /**
     * Sets the web view used for the Consent Layer.
     */
    public void setWebView(WebView webView) {
        this.webView = webView;
        if (cmpManager != null) {
            cmpManager.setWebView(this.webView);
        }
    }

    /**
     * Sets the activity used for the Consent Layer.
     */
    public void setActivity(Activity activity) {
        // Forwarded directly, without the null check that setWebView makes.
        this.cmpManager.setActivity(activity);
    }

    @NonNull
    public UserConsentStatus getUserStatus() {
        return cmpManager.getUserStatus();
    }

    @NonNull
    public ConsentStatus getStatusForPurpose(@NonNull String purposeId) {
        return cmpManager.getStatusForPurpose(purposeId);
    }

    @NonNull
    public ConsentStatus getStatusForVendor(@NonNull String vendorId) {
        return cmpManager.getStatusForVendor(vendorId);
    }

    /**
     * @return If a user choice exists.
     */
    @Deprecated
    public boolean hasUserChoice() {
        return cmpManager.hasUserChoice();
    }

    /**
     * @param id To check for.
     *
     * @return If a purpose is accepted.
     */
    @Deprecated
    public boolean hasPurposeConsent(@NonNull String id) {
        return cmpManager.hasPurposeConsent(id);
    }

    /**
     * @param id To check for
     *
     * @return If a vendor is accepted.
     */
    @Deprecated
    public boolean hasVendorConsent(@NonNull String id) {
        return cmpManager.hasVendorConsent(id);
    }


    /**
     * Export the consent data.
     */
    @NonNull
    @Deprecated
    public String exportCMPInfo() {
        return cmpManager.exportCMPInfo();
    }

    @NonNull
    @Deprecated
    public List<String> getAllPurposesIDs() {
        return cmpManager.getAllPurposesIDs();
    }

    @NonNull
    @Deprecated
    public List<String> getEnabledPurposesIDs() {
        return cmpManager.getEnabledPurposesIDs();
    }

    @NonNull
    @Deprecated
    public List<String> getDisabledPurposesIDs() {
        return cmpManager.getDisabledPurposesIDs();
    }

    @NonNull
    @Deprecated
    public List<String> getAllVendorsIDs() {
        return cmpManager.getAllVendorsIDs();
    }

    @NonNull
    @Deprecated
    public List<String> getEnabledVendorsIDs() {
        return cmpManager.getEnabledVendorsIDs();
    }

    @NonNull
    @Deprecated
    public List<String> getDisabledVendorsIDs() {
        return cmpManager.getDisabledVendorsIDs();
    }

    /**
     * Clearing happens only in the manager; this wrapper holds nothing to reset.
     */
    public void resetConsentManagementData() {
        cmpManager.resetConsentManagementData();
    }

    /**
     * Checks whether the Consent Layer needs to be opened and opens it if so.
     *
     * @param callback CompletionHandler invoked with the result.
     */
    public void checkAndOpen(boolean showSettings, Function<JavaFriendlyResult<Unit>, Void> callback) {
        // The Kotlin manager expects a callback that returns Unit. The adapter wraps the raw
        // result in JavaFriendlyResult, ignores the Void the Java callback returns, and returns
        // Unit.INSTANCE. A null callback fails only when the result arrives, not here.
        cmpManager.checkAndOpen(showSettings, result -> {
            callback.apply(new JavaFriendlyResult<>(result));
            return Unit.INSTANCE;
        });
    }


    /**
     *
     * @param callback CompletionHandler invoked with the result.
     */
    @Deprecated
    public void checkWithServerAndOpenIfNecessary(Function<JavaFriendlyResult<Unit>, Void> callback) {
        // Uses the same Unit adapter as checkAndOpen.
        cmpManager.checkWithServerAndOpenIfNecessary(result -> {
            callback.apply(new JavaFriendlyResult<>(result));
            return Unit.INSTANCE;
        });
    }

    /**
     * Presents the Consent Layer
     * @param callback CompletionHandler invoked with the result.
     */
    @Deprecated
    public void openConsentLayer(Function<JavaFriendlyResult<Unit>, Void> callback) {
        cmpManager.openConsentLayer(result -> {
            callback.apply(new JavaFriendlyResult<>(result));
            return Unit.INSTANCE;
        });
    }

    /**
     * Presents the Consent Layer
     * @param callback CompletionHandler invoked with the result.
     */
    public void forceOpen(boolean showConsentPagesWithoutVendors, Function<JavaFriendlyResult<Unit>, Void> callback) {
        // The flag is forwarded unchanged; only the manager interprets it.
        cmpManager.forceOpen(showConsentPagesWithoutVendors, result -> {
            callback.apply(new JavaFriendlyResult<>(result));
            return Unit.INSTANCE;
        });
    }


    /**
     * Import a consent string containing the user's consent.
     * @param base64Str the consent string to be used
     * @param callback CompletionHandler invoked with the result.
     */
    public void importCMPInfo(@NonNull String base64Str, Function<JavaFriendlyResult<Unit>, Void> callback) {
        // The string is passed through unchecked and undecoded.
        cmpManager.importCMPInfo(base64Str, result -> {
            callback.apply(new JavaFriendlyResult<>(result));
            return Unit.INSTANCE;
        });
    }


    /**
     * Passes to the consumer whether consent is required.
     */
    @Deprecated
    public void checkIfConsentIsRequired(Consumer<Boolean> consumer) {
        // Unlike the other callbacks, the consumer gets the Boolean directly instead of a
        // JavaFriendlyResult.
        cmpManager.checkIfConsentIsRequired(consented -> {
            consumer.accept(consented);
            return Unit.INSTANCE;
        });
    }

    /**
     * Accepts given vendors by ID strings
     * @param vendors list Vendor ID's
     * @param callback CompletionHandler invoked with the result.
     */
    public void acceptVendors(@NonNull List<String> vendors, Function<JavaFriendlyResult<Unit>, Void> callback) {
        // The list is handed over as is. The wrapper neither copies nor filters it, so an empty
        // list goes through too.
        cmpManager.acceptVendors(vendors, result -> {
            callback.apply(new JavaFriendlyResult<>(result));
            return Unit.INSTANCE;
        });
    }

    /**
     *  Rejects given vendors by ID strings
     * @param vendors list Vendor ID's
     * @param callback CompletionHandler invoked with the result.
     */
    public void rejectVendors(@NonNull List<String> vendors,  Function<JavaFriendlyResult<Unit>, Void> callback) {
        cmpManager.rejectVendors(vendors, result -> {
            callback.apply(new JavaFriendlyResult<>(result));
            return Unit.INSTANCE;
        });
    }

    /**
     * Accepts given purposes by ID strings
     * @param purposes list of purpose ID's
     * @param callback CompletionHandler invoked with the result.
     */
    public void acceptPurposes(@NonNull List<String> purposes, boolean accept, Function<JavaFriendlyResult<Unit>, Void> callback) {
        // The accept flag goes to the manager unchanged in both acceptPurposes and rejectPurposes;
        // the wrapper gives it no meaning.
        cmpManager.acceptPurposes(purposes, accept, result -> {
            callback.apply(new JavaFriendlyResult<>(result));
            return Unit.INSTANCE;
        });
    }

    /**
     * Rejects given purposes by ID strings
     * @param purposes list of purpose ID's
     * @param callback CompletionHandler invoked with the result.
     */
    public void rejectPurposes(@NonNull List<String> purposes, boolean accept, Function<JavaFriendlyResult<Unit>, Void> callback) {
        cmpManager.rejectPurposes(purposes, accept, result -> {
            callback.apply(new JavaFriendlyResult<>(result));
            return Unit.INSTANCE;
        });
    }


    /**
     * Rejects all purposes and vendors
     * @param callback CompletionHandler invoked with the result.
     */
    public void rejectAll(Function<JavaFriendlyResult<Unit>, Void> callback) {
        cmpManager.rejectAll(result -> {
            callback.apply(new JavaFriendlyResult<>(result));
            return Unit.INSTANCE;
        });
    }

    /**
     * Accepts all purposes and vendors
     * @param callback CompletionHandler invoked with the result.
     */
    public void acceptAll(Function<JavaFriendlyResult<Unit>, Void> callback) {
        cmpManager.acceptAll(result -> {
            callback.apply(new JavaFriendlyResult<>(result));
            return Unit.INSTANCE;
        });
    }

    /**
     * Lifecycle hooks pass straight through; the wrapper does no bookkeeping of its own.
     */
    public void onApplicationPause() {
        cmpManager.onApplicationPause();
    }

    public void onApplicationResume() {
        cmpManager.onApplicationResume();
    }

    public void onActivityDestroyed() {
        cmpManager.onActivityDestroyed();
    }

    /**
     * Sets the callback for links clicked in the Consent Layer.
     */
    public void setOnClickLinkCallback(OnClickLinkCallback callback) {
        // Kept only in the manager; getOnClickLinkCallback reads it back from there.
        cmpManager.setOnClickLinkCallback(callback);
    }


    public OnClickLinkCallback getOnClickLinkCallback() {
        return cmpManager.getOnClickLinkCallback();
    }

    @NonNull
    public Map<String, String> getGoogleConsentModeSettings() {
        // The names differ: this returns the manager's getGoogleConsentModeStatus map.
        return cmpManager.getGoogleConsentModeStatus();
    }
}
