package com.zenmevo.servercommunication.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 Utility methods to handle google gson.
 */
public class GsonUtil {


        /**
         Convert any object to JsonElement representation of that object.

         @param object Input object
         @return JsonElement representation of the provided object. Note that this method doesn't necessarily guarantee non-null return value per Gson API.
         */
        public static JsonElement toJsonTree(Object object) {

                  // A fresh default Gson is built for each call. A null object gives JsonNull.
                  return new Gson().toJsonTree(object);

        }

        /**
         Deserializes the specified Json into an object of the specified class.

         @param json the string from which the object is to be deserialized
         @param classOfT the class of T
         @return an object of type T from the string
         */
        public static <T> T fromJson(String json, Class<T> classOfT) {

                // Returns null for null or empty json. Malformed json throws JsonSyntaxException.
                return new Gson().fromJson(json, classOfT);

        }


}
