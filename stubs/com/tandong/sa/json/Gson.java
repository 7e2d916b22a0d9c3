// Stand-in for SmartAndroid's Gson (com.tandong.sa.json), not served on Maven Central: hands on to Google's Gson.
package com.tandong.sa.json;

/** JSON conversion through com.google.gson.Gson. */
public class Gson {
    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public String toJson(Object src) {
        return gson.toJson(src);
    }
}
