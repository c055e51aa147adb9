package com.zenmevo.servercommunication.util;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Subclassing keeps Map<String, String> at runtime for Gson's checkin map conversion.
 */
final class CheckinMapTypeToken extends TypeToken<Map<String, String>> {
}
