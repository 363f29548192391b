package com.velleren.sawaqcaptain;

import java.util.ArrayList;

/**
 * Reply of every captain API call; Gson fills it by these field names. success is "1" or "0".
 */
public class ResultModel {
    /**
     * Callers compare this with equals("1"), so a reply without a success field leaves it null.
     */
    private String success;
    private String message;
    private ArrayList<ResultSubModel> product;
    private String file_path;
    private String pagesCount;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<ResultSubModel> getProduct() {
        return product;
    }

    public String getFile_path() {
        return file_path;
    }

    public String getPagesCount() {
        return pagesCount;
    }
}
