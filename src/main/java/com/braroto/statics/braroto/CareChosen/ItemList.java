/*
 * Holds one poem entry: four text fields and seven URLs, all strings. It is built by
 * ContactService from a day's self.json and folder, and read or changed through plain getters and
 * setters that do no checking.
 */
package com.braroto.statics.braroto.CareChosen;

public class ItemList {

    private String title;
    private String poet;
    private String reciter;
    private String vol;
    private String url_cover;
    private String url_banner;
    private String url_jxCover;
    /**
     * ContactService puts the poem.mp3 address here, while url_poem gets the article.txt address.
     */
    private String url_mp3;
    private String url_poem;
    private String url_avatar;
    private String url_intro;

    /**
     * The arguments are title, poet, reciter and vol, then the cover, banner, jxCover, mp3, poem,
     * avatar and intro URLs. All are strings, so a swapped argument still compiles.
     */
    public ItemList(String title, String poet, String reciter, String vol,
                    String url_cover, String url_banner, String url_jxCover,
                    String url_mp3, String url_poem, String url_avatar,
                    String url_intro) {
        this.title = title;
        this.poet = poet;
        this.reciter = reciter;
        this.vol = vol;
        this.url_cover = url_cover;
        this.url_banner = url_banner;
        this.url_jxCover = url_jxCover;
        this.url_mp3 = url_mp3;
        this.url_poem = url_poem;
        this.url_avatar = url_avatar;
        this.url_intro = url_intro;
    }

    public String getUrl_poem() {
        return url_poem;
    }

    public String getTitle() {
        return title;
    }

    public String getPoet() {
        return poet;
    }

    public String getReciter() {
        return reciter;
    }

    public String getVol() {
        return vol;
    }

    public String getUrl_banner() {
        return url_banner;
    }

    public String getUrl_cover() {
        return url_cover;
    }

    public String getUrl_jxCover() {
        return url_jxCover;
    }

    public String getUrl_mp3() {
        return url_mp3;
    }

    public String getUrl_avatar() {
        return url_avatar;
    }

    public String getUrl_intro() {
        return url_intro;
    }

    /**
     * The setters accept any value, null included, and change only their own field.
     */
    public void setUrl_poem(String url_poem) {
        this.url_poem = url_poem;
    }

    public void setUrl_banner(String url_banner) {
        this.url_banner = url_banner;
    }

    public void setUrl_cover(String url_cover) {
        this.url_cover = url_cover;
    }

    public void setUrl_jxCover(String url_jxCover) {
        this.url_jxCover = url_jxCover;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPoet(String poet) {
        this.poet = poet;
    }

    public void setReciter(String reciter) {
        this.reciter = reciter;
    }

    public void setVol(String vol) {
        this.vol = vol;
    }

    public void setUrl_mp3(String url_mp3) {
        this.url_mp3 = url_mp3;
    }

    public void setUrl_avatar(String url_avatar) {
        this.url_avatar = url_avatar;
    }

    public void setUrl_intro(String url_intro) {
        this.url_intro = url_intro;
    }

}
