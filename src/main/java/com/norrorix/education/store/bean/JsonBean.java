/*
 * Supplies a picker with a two-level name tree: each entry has a name and its CityBean list, and
 * each CityBean has a name and a list of area names. The picker shows the same text as getName.
 */
package com.norrorix.education.store.bean;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class JsonBean implements IPickerViewData{

    private String state;
    private List<CityBean> cities;

    public String getName() {
        return state;
    }

    public void setName(String name) {
        this.state = name;
    }

    /**
     * Returns null until setCityList stores a list, since nothing creates one here.
     */
    public List<CityBean> getCityList() {
        return cities;
    }

    public void setCityList(List<CityBean> cityList) {
        this.cities = cityList;
    }

    @Override
    public String getPickerViewText() {
        return this.state;
    }
    public static class CityBean {

        private String city;
        private List<String> areas;

        public String getName() {
            return city;
        }

        public void setName(String name) {
            this.city = name;
        }

        public List<String> getArea() {
            return areas;
        }

        public void setArea(List<String> areas) {
            this.areas = areas;
        }

    }
}
