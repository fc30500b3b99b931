/*
 * Builds the list of chosen poem entries from a static server. getDates reads the day folder names
 * from list.json under today's folder and stores them in the static days array, with their count
 * in max. getInfos and getMore then read self.json from those folders in order and append an
 * ItemList per day to the instance's listChoice. The static days, count and max are shared by
 * every instance, so getDates must have filled days before either reader runs.
 */
package com.braroto.statics.braroto.CareChosen;

import com.braroto.statics.braroto.Common.Common;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactService {

    /**
     * With File.separator being "/" on Android, every path below has the form baseUrl/day/file.
     * ItemChoiceActivity and PoemService take the day from the folder before the file name, so
     * they do not depend on the length of baseUrl.
     */
    private static final String baseUrl = "http://static.verse.example";
    private static final String list = "list.json";
    /**
     * Computed once, when the class is initialised, so list.json is read from the same folder for
     * as long as the class stays loaded.
     */
    private static final String day = Common.CurrentTimeString();
    //days是从服务器得到的日期数组
    private static String[] days;
    /**
     * Number of days already read from days; getMore uses it as the index of the next day to read.
     */
    private static int count = 0;
    //max是list.json中包含的日期数
    public static int max = 0;

    /**
     * The path is baseUrl/today/list.json. If the stream is null, days and max keep their previous
     * values, which are null and 0 before the first success.
     */
    public static void getDates() throws Exception {

        String parth = baseUrl + File.separator + day + File.separator + list;
        InputStream is = Common.ReadService(parth);
        if (is != null) {

            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder result = new StringBuilder();
            String line;
            // Lines are joined without separators, which JSON accepts because line breaks there
            // are only whitespace.
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            reader.close();

            String jsonData = result.toString();
            JSONObject obj = new JSONObject(jsonData);

            // The document must be an object with an array under "poemList"; org.json's
            // getJSONArray throws JSONException if the key is absent.
            JSONArray jsonArray = obj.getJSONArray("poemList");
            String[] date = new String[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++) {
                date[i] = jsonArray.getString(i);
            }

            ContactService.days = date;
            // max is the number of day folders, so a poemList of 20 names gives max 20.
            ContactService.max = days.length;
        }
    }

    //listChoice保存精选的列表信息
    List<ItemList> listChoice = new ArrayList<>();

    /**
     * Reads at most the first 15 days. With 20 days it reads days[0] to days[14] and leaves count
     * at 15; with 8 days it reads all 8 and leaves count at 8. listChoice is not cleared here, so
     * each call appends to the same list, and that list is returned.
     */
    public List<ItemList> getInfos() throws Exception {

        // A refresh and a load-more thread share the static count, so each holds the class lock.
        synchronized (ContactService.class) {
            //count记录已读取的条目数
            ContactService.count = 0;
            //只列出15个
            if (days.length > 15) {
                for (int i = 0; i < 15; i++) {
                    // count is set before the read, so a day whose read throws is still counted
                    // and is not read again by getMore.
                    count = i + 1;
                    readInfos(days[i]);
                }
            } else {
                for (int i = 0; i < days.length; i++) {
                    count = i + 1;
                    readInfos(days[i]);
                }
            }
            return listChoice;
        }
    }

    private final String self = "self.json";
    private final String banner = "banner.jpg";
    private final String cover = "cover.jpg";
    private final String jxCover = "jxCover.jpg";
    private final String poem = "poem.mp3";
    private final String article = "article.txt";
    private final String avatar = "avatar.jpg";
    private final String intro = "intro.txt";

    /**
     * Reads day/self.json. The keys title, vol, reciter and poet must all be present, because
     * getString throws JSONException otherwise. The seven media URLs are only built from the
     * folder and are not checked. Nothing is appended when the stream is null.
     */
    private void readInfos(String day) throws Exception {
        // 第一个参数：Base路径
        // 第二个参数：日期
        // 第三个参数：JSON文件的名称
        String parth = baseUrl + File.separator + day + File.separator + self;
        InputStream is = Common.ReadService(parth);

        if (is != null) {

            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder result = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            reader.close();

            String jsonData = result.toString();
            JSONObject obj = new JSONObject(jsonData);

            String title = obj.getString("title");
            String vol = obj.getString("vol");
            String reciter = obj.getString("reciter");
            String poet = obj.getString("poet");
            String url_cover = baseUrl + File.separator + day + File.separator + cover;
            String url_banner = baseUrl + File.separator + day + File.separator + banner;
            String url_jxCover = baseUrl + File.separator + day + File.separator + jxCover;
            String url_mp3 = baseUrl + File.separator + day + File.separator + poem;
            String url_poem = baseUrl + File.separator + day + File.separator + article;
            String url_avatar = baseUrl + File.separator + day + File.separator + avatar;
            String url_intro = baseUrl + File.separator + day + File.separator + intro;

            listChoice.add(new ItemList(title, poet, reciter, vol, url_cover, url_banner,
                    url_jxCover, url_mp3, url_poem, url_avatar, url_intro));
        }
    }

    /**
     * Returns null once count reaches max, which marks the end of the days. Otherwise it reads
     * days[count], advances count by one and returns element 0 of listChoice. If listChoice is
     * still empty, get(0) throws IndexOutOfBoundsException.
     */
    public ItemList getMore() throws Exception {
        synchronized (ContactService.class) {
            if (count >= max) {
                return null;
            } else {
                readInfos(days[count]);
                count++;
                return listChoice.get(0);
            }
        }
    }

}
