/*
 * Holds a nested reply: a reason string plus a result that wraps data, then realtime city weather,
 * then temperature, info and img strings. Each level is a plain bean with a getter and setter for
 * each field. Nothing sets defaults, so every level starts null, and a reader going
 * getResult().getData().getRealtime().getWeather() must check each step.
 */
package com.ixdelin.weather;

public class Result {
    String reason;
    ResponseData result;

    public String getReason() {
        return reason;
    }
    public void setReason(String reason) {
        this.reason = reason;
    }
    public ResponseData getResult() {
        return result;
    }
    public void setResult(ResponseData result) {
        this.result = result;
    }

    public static class ResponseData {
        RealtimeData data;
        public RealtimeData getData() {
            return data;
        }
        public void setData(RealtimeData data) {
            this.data = data;
        }

    }
    public static class RealtimeData {
        CityWeather realtime;
        public CityWeather getRealtime() {
            return realtime;
        }
        public void setRealtime(CityWeather realtime) {
            this.realtime = realtime;
        }
    }
    public static class CityWeather {
        /**
         * The underscore is kept in both the field and its accessors, getCity_name and
         * setCity_name, so bean-style property naming yields city_name.
         */
        String city_name;
        WeatherInfo weather;

        public String getCity_name() {
            return city_name;
        }
        public void setCity_name(String city_name) {
            this.city_name = city_name;
        }
        public WeatherInfo getWeather() {
            return weather;
        }
        public void setWeather(WeatherInfo weather) {
            this.weather = weather;
        }

    }
    public static class WeatherInfo {
        /**
         * Temperature is held as a String rather than a number, so callers must parse it before
         * any arithmetic.
         */
        String temperature;
        String info;
        String img;

        public String getTemperature() {
            return temperature;
        }
        public void setTemperature(String temperature) {
            this.temperature = temperature;
        }
        public String getInfo() {
            return info;
        }
        public void setInfo(String info) {
            this.info = info;
        }
        public String getImg() {
            return img;
        }
        public void setImg(String img) {
            this.img = img;
        }
    }
}
