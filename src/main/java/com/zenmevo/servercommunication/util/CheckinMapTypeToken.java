package com.zenmevo.servercommunication.util;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Subclassing keeps HashMap<String, String> at runtime, so Gson builds the HashMap that CheckinUtil
 * stores the converted checkin map in.
 */
final class CheckinMapTypeToken extends TypeToken<HashMap<String, String>> {
}
