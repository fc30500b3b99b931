/*
 * Stand-in for a share platform: a name, and the parameters of one post to it.
 */
package cn.sharesdk.framework;

/**
 * Keeps a platform's name and, in ShareParams, one post's fields; only text and shareType can
 * change after construction.
 */
public abstract class Platform {
    private final String name;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static class ShareParams {
        private final String title;
        private String text;
        private final String url;
        private final String imageUrl;
        private int shareType;

        public ShareParams(String title, String text, String url, String imageUrl) {
            this.title = title;
            this.text = text;
            this.url = url;
            this.imageUrl = imageUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        @Override
        public String toString() {
            return "title=" + title + " text=" + text + " url=" + url + " imageUrl=" + imageUrl + " shareType=" + shareType;
        }
    }
}
