package com.soldanor.client.android.eventsdk.userattributes;

import android.util.Log;

import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializes an array of string into a single string for storage in SharedPreferences.
 * 
 * @hide
 */
public final class StringArraySerializer {
    /**
     * Writes the values one after another into a single string. Returns null only when writing
     * fails.
     */
    public static String serialize(String... attributeValues) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // protobuf does internal buffering
        CodedOutputStream codedOutputStream = CodedOutputStream.newInstance(out, 4096);
        try {
            for (String value : attributeValues) {
                codedOutputStream.writeStringNoTag(value);
            }
            codedOutputStream.flush();
            // The bytes are kept as an ISO-8859-1 string (one char per byte, so length prefixes of
            // 128 and more survive), and deserialize turns them back into bytes the same way.
            return out.toString("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            Log.e("StringArraySerializer", "Error saving attribute", e);
        } catch (IOException e) {
            Log.e("StringArraySerializer", "Error saving attribute", e);
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Null gives an empty array. On a read error, the values read so far are returned.
     */
    public static String[] deserialize(String stringVal) {
        List<String> attributeVals = new ArrayList<String>();
        try {
            if (stringVal == null) {
                return attributeVals.toArray(new String[] {});
            }
            byte[] bytes = stringVal.getBytes("ISO-8859-1");
            InputStream input = new ByteArrayInputStream(bytes);
            com.google.protobuf.CodedInputStream codedIS =
                    com.google.protobuf.CodedInputStream.newInstance(input);
            while (!codedIS.isAtEnd()) {
                attributeVals.add(codedIS.readString());
            }
        } catch (UnsupportedEncodingException e) {
            Log.e("StringArraySerializer", "Unsupported string encoding", e);
        } catch (IOException e) {
            Log.e("StringArraySerializer", "IOException", e);
        }
        return attributeVals.toArray(new String[attributeVals.size()]);
    }
}
