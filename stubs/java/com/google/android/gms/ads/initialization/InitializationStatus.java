// Stand-in for the AdMob SDK's InitializationStatus: an empty status handed to the listener.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
