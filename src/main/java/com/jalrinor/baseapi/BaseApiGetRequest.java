/*
 * Builds a URL-encoded query string from an object's fields by reflection. Each declared field
 * that has a FieldName annotation becomes one name=value pair, named by the annotation's
 * parameter, and the pairs are joined with UTF-8 encoding. Subclasses implement the abstract
 * no-argument method.
 */
package com.jalrinor.baseapi;

import com.jalrinor.utils.AppLog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public abstract class BaseApiGetRequest {

    abstract public String getHttpGetEntity() throws UnsupportedEncodingException;

    private static final String TAG = "BaseApiGetRequest";

    public String getHttpGetEntity(BaseApiGetRequest obj)
            throws UnsupportedEncodingException {
        String paramString = null;
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        try {
            // getDeclaredFields returns only fields declared on obj's runtime class, not inherited
            // ones, and in no guaranteed order, so the parameter order in the string can vary.
            Field fields[] = obj.getClass().getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                fields[i].setAccessible(true);
                // String.valueOf turns a null field into the text "null", so an unset field is
                // sent as name=null rather than left out.
                String value = String.valueOf(fields[i].get(obj));
                FieldName fieldName = (FieldName) fields[i]
                        .getAnnotation(FieldName.class);
                if (fieldName != null) {
                    String parameter = fieldName.parameter();
                    nameValuePairs.add(new BasicNameValuePair(parameter, value));
                }
            }
            // For example, pairs (q, "a b") and (page, "2") format to "q=a+b&page=2".
            paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
            AppLog.i(TAG, "Request=>" + paramString);
            return paramString;
        } catch (Exception e) {
            AppLog.e(TAG, "getHttpEntity() Exception=>" + e);
        }
        // Reached only after an exception was caught, when paramString is usually still null.
        return paramString;
    }

}
