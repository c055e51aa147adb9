package com.zenmevo.android.socialnetwork.twitter;

/**
 * Declares no members and holds no state.
 */
class TwitterAutBrowser$1 {
}
