/*
 * Carries one captain or trip in both directions of the API. Fields that the app sends have
 * setters, and fields that it reads back have getters; Gson reads and writes the fields directly,
 * so a missing accessor doesn't stop a field from being sent or filled. Every value is a String,
 * numbers included, so the server's formatting is kept as it comes.
 */
package com.velleren.sawaqcaptain;

/**
 * One captain or trip, sent as a request body and read from ResultModel.product; Gson maps the
 * JSON by these field names.
 */
public class ResultSubModel {
    private String phone;
    /**
     * Has no getter, so it is only ever sent.
     */
    private String password;
    private String device_token;
    /**
     * Both set for requests and read from replies. The field name is the JSON key, so renaming it
     * would stop it from mapping.
     */
    private String captin_id;
    private String name;
    private String name_ar;
    private String name_en;
    private String car_num;
    private String image;
    private String captin_evaluate;
    private String count_captin_trips;
    private String trip_id;
    private String rate;
    private String comment;
    /**
     * Set, together with loca_long, from a location fix; the server then stores values such as
     * "26.2235" under these keys.
     */
    private String loca_lat;
    private String loca_long;
    /**
     * The page number of a paged history request, sent as a string.
     */
    private String page;
    /**
     * The start and end coordinates stay strings; callers parse them when they need numbers.
     */
    private String start_lat;
    private String start_long;
    private String end_lat;
    private String end_long;
    private String start_place;
    private String end_place;
    private String date_added;
    /**
     * Kept in the server's text form, so a price of "2.250" keeps its three decimals for display.
     */
    private String total_price;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    public String getCaptin_id() {
        return captin_id;
    }

    public void setCaptin_id(String captin_id) {
        this.captin_id = captin_id;
    }

    public String getName() {
        return name;
    }

    public String getName_ar() {
        return name_ar;
    }

    public String getName_en() {
        return name_en;
    }

    public String getCar_num() {
        return car_num;
    }

    public String getImage() {
        return image;
    }

    public String getCaptin_evaluate() {
        return captin_evaluate;
    }

    public String getCount_captin_trips() {
        return count_captin_trips;
    }

    public void setTrip_id(String trip_id) {
        this.trip_id = trip_id;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setLoca_lat(String loca_lat) {
        this.loca_lat = loca_lat;
    }

    public void setLoca_long(String loca_long) {
        this.loca_long = loca_long;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getStart_lat() {
        return start_lat;
    }

    public String getStart_long() {
        return start_long;
    }

    public String getEnd_lat() {
        return end_lat;
    }

    public String getEnd_long() {
        return end_long;
    }

    public String getStart_place() {
        return start_place;
    }

    public void setStart_place(String start_place) {
        this.start_place = start_place;
    }

    public String getEnd_place() {
        return end_place;
    }

    public void setEnd_place(String end_place) {
        this.end_place = end_place;
    }

    public String getDate_added() {
        return date_added;
    }

    public String getTotal_price() {
        return total_price;
    }
}
