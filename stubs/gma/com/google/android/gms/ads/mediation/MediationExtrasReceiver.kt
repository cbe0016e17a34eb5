// Stand-in for the Google Mobile Ads SDK (play-services-ads): marks an adapter that takes extras.
package com.google.android.gms.ads.mediation

interface MediationExtrasReceiver
