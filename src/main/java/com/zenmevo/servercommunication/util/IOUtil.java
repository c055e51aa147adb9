package com.zenmevo.servercommunication.util;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.zenmevo.core.util.PaijLog;

/**
 Utility methods to handle Input/Output activities.
 */
public class IOUtil {

      /**
       This method returns an instance of the given class built from a response.
       @param response The NetworkResponse to parse into another object
       @return The T class instance from the response data
       */
      public static <T> T parseResponse(NetworkResponse response, Class<T> classTypeOfT) {
            Gson gson = new Gson();
            // Decodes with the platform default charset, which is UTF-8 on Android. The whole body
            // is then logged at error level.
            String json = new String(response.data);
            PaijLog.logError(IOUtil.class, String.format("Code: %s - Response: %s\n", response.statusCode, json));
            return gson.fromJson(json, classTypeOfT);
      }

      private IOUtil() {}

}
