package com.talrilix.api;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.talrilix.utils.Encrypter;

import java.io.IOException;
import java.io.StringReader;

import okhttp3.ResponseBody;
import retrofit2.Converter;

/**
 * Reads a Retrofit reply with Gson (TopTanServiceFactory's converter factory). The server answers
 * these calls as it answers the form posts of PostRequest: the body is Encrypter text, decrypted
 * here before it is parsed.
 */
final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        try {
            String json = Encrypter.decrypt(value.string());
            if (json == null) {
                throw new IOException("The reply is not in the server's encoding.");
            }
            JsonReader jsonReader = gson.newJsonReader(new StringReader(json));
            T result = adapter.read(jsonReader);
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonIOException("JSON document was not fully consumed.");
            }
            return result;
        } finally {
            value.close();
        }
    }
}
