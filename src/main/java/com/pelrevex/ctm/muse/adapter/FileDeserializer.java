/*
 * Gson deserializer that unwraps a server reply: it treats the element as a JSON object, takes its
 * "response" array and returns that array as a List of db.entity File objects.
 */
package com.pelrevex.ctm.muse.adapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.pelrevex.ctm.muse.db.entity.File;

import java.lang.reflect.Type;
import java.util.List;

public class FileDeserializer implements JsonDeserializer<Object> {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        /*Takes the "response" array out of the wrapping json object and maps it to a list of files*/
        JsonArray list = ((JsonObject)json).getAsJsonArray("response");
        // A fresh default Gson parses the array instead of the passed context, so adapters
        // registered on the calling Gson are not applied to each File.
        Gson gson = new GsonBuilder().create();
        Type type = new TypeToken<List<File>>(){}.getType();
        return gson.fromJson(list.toString(), type);
    }
}
