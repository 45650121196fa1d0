/*
 * createByJson returns a new HotObjectsBundleEO without reading the reader. bookses is a static
 * list of Books exposed through getBookses.
 */
package com.ixdano.wkw.model;

import com.ixdano.wkw.utils.json.JsonStreamReader;

import java.util.List;

public class HotObjectsBundleEO {
    public static List<Books> bookses;

   public static HotObjectsBundleEO createByJson(JsonStreamReader reader){
       HotObjectsBundleEO item = new HotObjectsBundleEO();
       return item;
   }

    public static List<Books> getBookses() {
        return bookses;
    }

    public static class Books{

    }
}
