/*
 * Builds a form-encoded HTTP body from an object's fields by reflection. Each declared field that
 * has a FieldName annotation becomes one pair, named by the annotation's parameter and valued by
 * the field's string form. Subclasses implement the abstract no-argument method.
 */
package com.jalrinor.baseapi;

import com.jalrinor.utils.AppLog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public abstract class BaseApiPostRequest {

    abstract public HttpEntity getHttpPostEntity() throws UnsupportedEncodingException;

    private static final String TAG = "BaseApiPostRequest";

    public HttpEntity getHttpPostEntity(BaseApiPostRequest obj)
            throws UnsupportedEncodingException {
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        try {
            Field fields[] = obj.getClass().getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                fields[i].setAccessible(true);
                // A null field becomes the text "null" rather than being skipped.
                String value = String.valueOf(fields[i].get(obj));
                FieldName fieldName = (FieldName) fields[i]
                        .getAnnotation(FieldName.class);
                if (fieldName != null) {
                    String parameter = fieldName.parameter();
                    nameValuePairs.add(new BasicNameValuePair(parameter, value));
                }
            }
        } catch (Exception e) {
            // A failure partway through is only logged, and the entity is still built from the
            // pairs collected before it, possibly none.
            AppLog.e(TAG, "getHttpEntity() Exception=>" + e);
        }
        // Without a charset argument this constructor encodes with the library default,
        // ISO-8859-1, and can throw the declared UnsupportedEncodingException.
        return new UrlEncodedFormEntity(nameValuePairs);
    }

}
