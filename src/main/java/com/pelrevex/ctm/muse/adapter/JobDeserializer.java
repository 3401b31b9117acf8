/*
 * Gson deserializer that returns the parsed element unchanged as a JsonObject, leaving field
 * access to the caller; non-object input fails the cast.
 */
package com.pelrevex.ctm.muse.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class JobDeserializer implements JsonDeserializer<Object> {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return (JsonObject)json;
    }
}
