/*
 * Gson factory that wraps each type's normal adapter: writing passes straight through, and after
 * reading, any result that implements PostProcessable gets postProcess() called before it is
 * returned.
 */
package com.solranor.sophia.beans;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class PostProcessingEnabler implements TypeAdapterFactory {
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // getDelegateAdapter skips this factory, so the wrapper does not find itself again and
        // recurse.
        final TypeAdapter delegate = gson.getDelegateAdapter(this, type);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                T obj = (T) delegate.read(in);
                // A null result fails instanceof, so JSON null comes back as null without a
                // postProcess call.
                if (obj instanceof PostProcessable) ((PostProcessable) obj).postProcess();
                return obj;
            }
        };
    }

    public interface PostProcessable {
        void postProcess();
    }
}
