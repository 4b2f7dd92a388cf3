/*
 * Wraps a reply made of two String flags, isSuccess and hasData, and an ArrayList of Commoditys.
 * The setter stores the given list reference as it is, and the getter returns that same list, so
 * every caller shares and can change one list.
 */
package com.raldetra.shicai.mode;

import java.util.ArrayList;

public class StoreBase {

    private String isSuccess;
    private String hasData;
    private ArrayList<Commoditys> Commodity;

    public String getHasData() {
        return hasData;
    }

    public void setHasData(String hasData) {
        this.hasData = hasData;
    }

    public String getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(String isSuccess) {
        this.isSuccess = isSuccess;
    }

    public ArrayList<Commoditys> getCommodity() {
        return Commodity;
    }

    public void setCommodity(ArrayList<Commoditys> commodity) {
        Commodity = commodity;
    }
}
