/*
 * Keeps one lazily created instance per ad network type in static fields and forwards activity
 * lifecycle events to whichever instances exist. As the AdCallback, it also moves a shared
 * fallback cursor: resetFallbackIndex rewinds it and showNextFallback advances it before searching
 * for a network to use next. A chosen network is wired back to this controller and offered the
 * view found under its priority. All of this state is static, so every AdController instance
 * shares the same cursor and network instances.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.app.Activity;
import android.view.View;

public final class AdController implements AdCallback {
    private static final boolean isTestMode = false;
    private static final boolean isLogging = false;
    private static InterstitialNetwork interstitialNetwork = null;
    private static BannerNetwork bannerNetwork = null;
    private static NativeNetwork nativeNetwork = null;
    private static VideoNetwork videoNetwork = null;
    private static DisabledAdNetwork disabledNetwork = null;
    private static AppWallNetwork appWallNetwork = null;
    private static LeadBoltNetwork leadBoltNetwork = null;
    private static PopupNetwork popupNetwork = null;
    private static EmptyAdNetwork emptyNetwork = null;
    private static RewardNetwork rewardNetwork = null;
    private static StubAdNetwork stubNetwork = null;
    private static OfferNetwork offerNetwork = null;
    private static InactiveAdNetwork inactiveNetwork = null;
    private static PlaceholderAdNetwork placeholderNetwork = null;
    private static SplashNetwork splashNetwork = null;
    /**
     * Shared fallback cursor, starting at the int default 0. showNextFallback pre-increments it,
     * so after a reset the first index it examines is 1.
     */
    private static int currentFallbackIndex;
    private static int interstitialIndex = -1;
    private static int bannerIndex = -1;
    private static int nativeIndex = -1;
    private static int videoIndex = -1;
    private static int disabledIndex = -1;
    private static int appWallIndex = -1;
    private static int leadBoltIndex = 0;
    private static int popupIndex = -1;
    private static int emptyIndex = -1;
    private static int rewardIndex = -1;
    private static int stubIndex = -1;
    private static int offerIndex = -1;
    private static int inactiveIndex = -1;
    private static int placeholderIndex = -1;
    private static int splashIndex = -1;
    @SuppressWarnings("unused")
    private static int slotR = -1;
    @SuppressWarnings("unused")
    private static int slotS = -1;
    @SuppressWarnings("unused")
    private static int slotT = -1;
    @SuppressWarnings("unused")
    private static int slotU = -1;
    @SuppressWarnings("unused")
    private static int slotV = -1;
    @SuppressWarnings("unused")
    private static int slotW = -1;
    @SuppressWarnings("unused")
    private static int slotX = -1;
    @SuppressWarnings("unused")
    private static int slotY = -1;
    @SuppressWarnings("unused")
    private static int slotZ = -1;
    @SuppressWarnings("unused")
    private static int slotA = -1;
    @SuppressWarnings("unused")
    private static int slotB = -1;
    @SuppressWarnings("unused")
    private static int slotC = -1;
    @SuppressWarnings("unused")
    private static int slotD = -1;
    @SuppressWarnings("unused")
    private static int slotE = -1;
    @SuppressWarnings("unused")
    private static int slotF = -1;
    private static boolean isReady = false;
    /**
     * Upper bound of the fallback search, inclusive. With isTestMode false this is Math.max(0, 9)
     * = 9, and with it true Math.max(1, 9) = 9, so the search covers indexes up to 9 either way.
     */
    private static final int maxFallbackIndex = Math.max(isTestMode ? 1 : 0, 9);

    /**
     * Forwards the creation event to each network field that is non-null, in a fixed order. A
     * network created after this call does not receive the event for an activity that was already
     * created.
     */
    static void onActivityCreated(Activity activity) {
        if (interstitialNetwork != null) {
            interstitialNetwork.onActivityCreated(activity);
        }
        if (bannerNetwork != null) {
            bannerNetwork.onActivityCreated(activity);
        }
        if (nativeNetwork != null) {
            nativeNetwork.onActivityCreated(activity);
        }
        if (videoNetwork != null) {
            videoNetwork.onActivityCreated(activity);
        }
        if (disabledNetwork != null) {
            disabledNetwork.onActivityCreated(activity);
        }
        if (appWallNetwork != null) {
            appWallNetwork.onActivityCreated(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityCreated(activity);
        }
        if (popupNetwork != null) {
            popupNetwork.onActivityCreated(activity);
        }
        if (emptyNetwork != null) {
            emptyNetwork.onActivityCreated(activity);
        }
        if (rewardNetwork != null) {
            rewardNetwork.onActivityCreated(activity);
        }
        if (stubNetwork != null) {
            stubNetwork.onActivityCreated(activity);
        }
        if (offerNetwork != null) {
            offerNetwork.onActivityCreated(activity);
        }
        if (inactiveNetwork != null) {
            inactiveNetwork.onActivityCreated(activity);
        }
        if (placeholderNetwork != null) {
            placeholderNetwork.onActivityCreated(activity);
        }
        if (splashNetwork != null) {
            splashNetwork.onActivityCreated(activity);
        }
    }

    /**
     * Same forwarding as onActivityCreated, for resume; networks that have not been created yet
     * are skipped.
     */
    static void onActivityResumed(Activity activity) {
        if (interstitialNetwork != null) {
            interstitialNetwork.onActivityResumed(activity);
        }
        if (bannerNetwork != null) {
            bannerNetwork.onActivityResumed(activity);
        }
        if (nativeNetwork != null) {
            nativeNetwork.onActivityResumed(activity);
        }
        if (videoNetwork != null) {
            videoNetwork.onActivityResumed(activity);
        }
        if (disabledNetwork != null) {
            disabledNetwork.onActivityResumed(activity);
        }
        if (appWallNetwork != null) {
            appWallNetwork.onActivityResumed(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityResumed(activity);
        }
        if (popupNetwork != null) {
            popupNetwork.onActivityResumed(activity);
        }
        if (emptyNetwork != null) {
            emptyNetwork.onActivityResumed(activity);
        }
        if (rewardNetwork != null) {
            rewardNetwork.onActivityResumed(activity);
        }
        if (stubNetwork != null) {
            stubNetwork.onActivityResumed(activity);
        }
        if (offerNetwork != null) {
            offerNetwork.onActivityResumed(activity);
        }
        if (inactiveNetwork != null) {
            inactiveNetwork.onActivityResumed(activity);
        }
        if (placeholderNetwork != null) {
            placeholderNetwork.onActivityResumed(activity);
        }
        if (splashNetwork != null) {
            splashNetwork.onActivityResumed(activity);
        }
    }

    /**
     * Same forwarding for pause, in the same network order as the create and resume methods.
     */
    static void onActivityPaused(Activity activity) {
        if (interstitialNetwork != null) {
            interstitialNetwork.onActivityPaused(activity);
        }
        if (bannerNetwork != null) {
            bannerNetwork.onActivityPaused(activity);
        }
        if (nativeNetwork != null) {
            nativeNetwork.onActivityPaused(activity);
        }
        if (videoNetwork != null) {
            videoNetwork.onActivityPaused(activity);
        }
        if (disabledNetwork != null) {
            disabledNetwork.onActivityPaused(activity);
        }
        if (appWallNetwork != null) {
            appWallNetwork.onActivityPaused(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityPaused(activity);
        }
        if (popupNetwork != null) {
            popupNetwork.onActivityPaused(activity);
        }
        if (emptyNetwork != null) {
            emptyNetwork.onActivityPaused(activity);
        }
        if (rewardNetwork != null) {
            rewardNetwork.onActivityPaused(activity);
        }
        if (stubNetwork != null) {
            stubNetwork.onActivityPaused(activity);
        }
        if (offerNetwork != null) {
            offerNetwork.onActivityPaused(activity);
        }
        if (inactiveNetwork != null) {
            inactiveNetwork.onActivityPaused(activity);
        }
        if (placeholderNetwork != null) {
            placeholderNetwork.onActivityPaused(activity);
        }
        if (splashNetwork != null) {
            splashNetwork.onActivityPaused(activity);
        }
    }

    static void releaseNetworks() {
    }

    @Override
    public final void resetFallbackIndex() {
        // After this, the next showNextFallback call starts its search at index 1.
        currentFallbackIndex = 0;
    }

    @Override
    public final void showNextFallback(Activity activity, View v) {
        // A null view does nothing at all, and the cursor is not advanced.
        if (v != null) {
            AdNetwork network = null;
            // The pre-increment stores the advance even when no network is chosen. For example,
            // from 0 the loop checks indexes 1 to 9, and currentFallbackIndex stays at 1 unless a
            // branch reassigns it.
            for (int fallbackIndex = ++currentFallbackIndex; fallbackIndex <= maxFallbackIndex; ++fallbackIndex) {
                // When this branch is taken, the cursor jumps to the matched index, the LeadBolt
                // instance is created on first use and reused afterwards, and the search stops.
                if (isTestMode && fallbackIndex == -1) {
                    currentFallbackIndex = fallbackIndex;
                    if (leadBoltNetwork == null) {
                        leadBoltNetwork = new LeadBoltNetwork();
                    }
                    network = leadBoltNetwork;
                    break;
                }
            }

            // The chosen network reports back to this controller and is marked as a fallback
            // before it is offered a view.
            if (network != null) {
                network.callback = this;
                network.isFallback = true;
            }

            if (network != null) {
                // The container is looked up inside v by the network's getPriority value. If
                // nothing matches, nothing is shown and the cursor keeps its advance.
                View container = ViewUtils.findView(v, network.getPriority());
                if (container != null) {
                    // The boolean result of canShowIn is not used here.
                    network.canShowIn(activity, container);
                }
            }
        }
    }
}
