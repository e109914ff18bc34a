package com.dorlavia.data.utils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FilterSort implements Serializable {

    private String mName;
    private String mKey;
    @JsonProperty("sort_by")
    private String mSort;
    @JsonProperty("order")
    private String mOrder;

    /**
     * Default constructor
     */
    public FilterSort() { }

    /**
     * Standard constructor for the application
     * @param name Name of the filter
     * @param order Sort order
     * @param sort Field to sort by
     */
    public FilterSort(String name, String order, String sort) {
        // The key joins order and sort with "_". For example, order "asc" and sort "title" give
        // "asc_title".
        mName = name;
        mOrder = order;
        mSort = sort;
        mKey = order + "_" + sort;
    }

    /**
     * Constructor that reads the sort data from a JSONObject
     * @param sortObject JSONObject containing the "name", "sort_by" and "order" values
     */
    public FilterSort(JSONObject sortObject) {
        // Keys that are absent stay null. A read error stops the remaining reads, but the key is
        // still built.
        try {
            if(sortObject.has("name"))
                mName = sortObject.getString("name");
            if(sortObject.has("sort_by"))
                mSort = sortObject.getString("sort_by");
            if(sortObject.has("order"))
                mOrder = sortObject.getString("order");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Null parts show up as the text "null". With only sort_by "title" present, the key is
        // "null_title".
        mKey = mOrder + "_" + mSort;
    }

    public String getKey() {
        return mKey;
    }

    /**
     * The key is stored as given and not kept in step with setSort or setOrder.
     */
    public void setKey(String key) {
        this.mKey = key;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getSort() {
        return mSort;
    }

    public void setSort(String sort) {
        this.mSort = sort;
    }

    public String getOrder() {
        return mOrder;
    }

    public void setOrder(String order) {
        this.mOrder = order;
    }
}
