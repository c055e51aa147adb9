package com.zenmevo.servercommunication.util;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Subclassing keeps HashMap<String, String> at runtime for Gson's checkin map conversion.
 */
final class CheckinMapTypeToken extends TypeToken<HashMap<String, String>> {
}
