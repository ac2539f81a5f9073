package com.vungle.mediation;

/** Stand-in for Vungle's AdMob mediation adapter: only its class is named, as the key of network extras. */
public class VungleInterstitialAdapter {
}
