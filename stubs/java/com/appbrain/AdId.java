// Stand-in for the AppBrain SDK's AdId: the ad placement ids the app names.
package com.appbrain;

public enum AdId {
    LEVEL_COMPLETE
}
