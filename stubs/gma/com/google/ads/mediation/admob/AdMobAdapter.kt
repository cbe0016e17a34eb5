// Stand-in for the Google Mobile Ads SDK (play-services-ads): the AdMob adapter, the key of the
// network extras bundle.
package com.google.ads.mediation.admob

import com.google.android.gms.ads.mediation.MediationExtrasReceiver

class AdMobAdapter : MediationExtrasReceiver
